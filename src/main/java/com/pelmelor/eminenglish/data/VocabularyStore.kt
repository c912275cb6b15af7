/*
 * Serves the vocabulary as a StateFlow of grades, plus a readable sync status and a syncing flag.
 * The data is decoded at construction, blocking the constructing thread, from the downloaded file
 * or else the bundled asset. refreshIfNeeded is called directly or from the polling loop and
 * compares version numbers with the server under a mutex. On an update it replaces the file, the
 * in-memory data and the grades together.
 */
package com.pelmelor.eminenglish.data

import android.content.Context
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import java.io.File

/**
 * The words by grade and unit: the last synced copy in the app's files if there is one, else the
 * bundled assets/vocabulary.json. A sync downloads the server's copy when its version is newer.
 */
class VocabularyStore private constructor(context: Context) {

    private val file = File(context.filesDir, "vocabulary.json")
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Mutex()
    /**
     * The current polling loop, kept so startPolling can tell whether one is still running.
     */
    private var polling: Job? = null

    private var data: VocabularyData =
        if (file.exists()) ApiClient.json.decodeFromString(file.readText())
        else ApiClient.json.decodeFromString(context.assets.open("vocabulary.json").bufferedReader().use { it.readText() })

    private val _grades = MutableStateFlow(data.grades)
    val grades: StateFlow<List<WordGrade>> = _grades

    /**
     * A missing meta or version counts as 0, here and in the comparison below.
     */
    private val _syncStatus = MutableStateFlow("词库版本 v${data.meta?.version ?: 0}")
    val syncStatus: StateFlow<String> = _syncStatus

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing

    /** Runs [refreshIfNeeded] every [seconds] seconds; a second call while polling does nothing. */
    fun startPolling(seconds: Int) {
        if (polling?.isActive == true) return
        polling = scope.launch {
            while (isActive) {
                // The first check waits a full interval: startPolling(30) refreshes after 30 000
                // ms, then every 30 000 ms after that.
                delay(seconds * 1000L)
                refreshIfNeeded()
            }
        }
    }

    /** Downloads the vocabulary when the server's version is newer than the local one, or when [force]. */
    suspend fun refreshIfNeeded(force: Boolean = false) = withContext(Dispatchers.IO) {
        // The mutex makes a forced refresh and a polling one run one after the other, instead of
        // downloading twice at once.
        lock.withLock {
            _isSyncing.value = true
            _syncStatus.value = "正在检查词库更新…"
            try {
                val remote = ApiClient.get<VocabVersionResponse>("/api/vocab/version").version
                val local = data.meta?.version ?: 0
                if (force || remote > local) {
                    val text = ApiClient.request("GET", "/api/vocab", null, null)
                    // Decoding before writing means a body that fails to decode leaves the saved
                    // file and the current data as they were.
                    val fresh = ApiClient.json.decodeFromString<VocabularyData>(text)
                    file.writeText(text)
                    data = fresh
                    _grades.value = fresh.grades
                    _syncStatus.value = "词库已更新到 v${fresh.meta?.version ?: remote}"
                } else {
                    _syncStatus.value = "词库已是最新 · v$local"
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the polling job ends it, instead of being reported
                // as a sync failure.
                throw e
            } catch (e: Exception) {
                // Any other failure, network or decoding, only changes the status; the old words
                // stay.
                _syncStatus.value = "同步失败：${e.message ?: e.javaClass.simpleName}"
            } finally {
                _isSyncing.value = false
            }
        }
    }

    companion object {
        @Volatile private var instance: VocabularyStore? = null

        fun get(context: Context): VocabularyStore = instance ?: synchronized(this) {
            instance ?: VocabularyStore(context.applicationContext).also { instance = it }
        }
    }
}
