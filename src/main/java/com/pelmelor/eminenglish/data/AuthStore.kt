/*
 * Holds the session as two StateFlows: the token and the user. The token is read synchronously
 * from SharedPreferences at construction. The user is filled in either by a background
 * /api/auth/me check of the saved token or by a successful login or registration. logout clears
 * both flows and the saved token, and get hands out one instance per process.
 */
package com.pelmelor.eminenglish.data

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * The signed-in account. The token is kept in SharedPreferences, so a restarted app has it at once;
 * the user is then loaded from the server, and a token the server refuses is dropped.
 */
class AuthStore private constructor(context: Context) {

    private val prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE)
    /**
     * The IO dispatcher runs the startup check; SupervisorJob keeps one failed launch from
     * cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _token = MutableStateFlow(prefs.getString(KEY_TOKEN, null))
    val token: StateFlow<String?> = _token

    private val _user = MutableStateFlow<AuthUser?>(null)
    val user: StateFlow<AuthUser?> = _user

    init {
        _token.value?.let { saved -> scope.launch { loadUser(saved) } }
    }

    private fun loadUser(saved: String) {
        try {
            val me = ApiClient.get<MeResponse>("/api/auth/me", saved)
            // Comparing with the current token keeps a slow answer from overwriting a session that
            // a login or logout changed meanwhile.
            if (_token.value == saved) _user.value = me.user
        } catch (e: ApiException) {
            // Refused: the token is no longer valid.
            if (_token.value == saved) logout()
        } catch (e: IOException) {
            // Unreachable: keep the token, the user stays unknown until the next start.
        }
    }

    /** Throws [ApiException] with the server's message when it refuses. */
    suspend fun login(username: String, password: String) = signIn("/api/auth/login", username, password)

    /** Throws [ApiException] with the server's message when it refuses. */
    suspend fun register(username: String, password: String) = signIn("/api/auth/register", username, password)

    private suspend fun signIn(path: String, username: String, password: String) {
        val response = withContext(Dispatchers.IO) {
            ApiClient.post<AuthResponse>(path, mapOf("username" to username, "password" to password))
        }
        // Runs after the network call returns, back on the caller's dispatcher. A thrown
        // ApiException or IOException leaves the old session untouched.
        prefs.edit().putString(KEY_TOKEN, response.token).apply()
        _token.value = response.token
        _user.value = response.user
    }

    fun logout() {
        prefs.edit().remove(KEY_TOKEN).apply()
        _token.value = null
        _user.value = null
    }

    companion object {
        private const val KEY_TOKEN = "token"

        @Volatile private var instance: AuthStore? = null

        /**
         * Uses double-checked locking on the volatile field. Only the application context is kept,
         * so no activity is held.
         */
        fun get(context: Context): AuthStore = instance ?: synchronized(this) {
            instance ?: AuthStore(context.applicationContext).also { instance = it }
        }
    }
}
