/*
 * Renders a form that switches between login and registration and sends it through
 * loginScreenSubmit. That function runs the AuthStore call in a coroutine tied to the screen. The
 * form's state lives in remembered MutableStates that are passed to the submit function, so it
 * reads the values current at send time and clears the busy flag itself. canSubmit and busy gate
 * every send, and what happens on success is left to the caller's onSuccess.
 */
package com.pelmelor.eminenglish.ui

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelmelor.eminenglish.PelmeLorApp
import com.pelmelor.eminenglish.data.ApiException
import com.pelmelor.eminenglish.data.AuthStore
import com.pelmelor.eminenglish.ui.components.PrimaryButton
import com.pelmelor.eminenglish.ui.theme.WLColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.IOException

/**
 * Log in or register. [require] says that what the user opened needs an account.
 */
@Composable
fun LoginScreen(authStore: AuthStore, require: Boolean, onBack: () -> Unit, onSuccess: () -> Unit) {
    // These values are remembered across recompositions only, so recreating the activity or
    // leaving the screen starts an empty form.
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // false shows login and true shows registration; the segmented row below toggles it.
    val isRegister = remember { mutableStateOf(false) }
    // True while a call runs; it blocks another send and changes the button text.
    val busy = remember { mutableStateOf(false) }
    // The scope is bound to this composition, so leaving the screen cancels a send still in
    // flight.
    val scope = rememberCoroutineScope()
    // A blank username is refused, but the password only has to be non-empty, so a password of
    // spaces is accepted. The username is trimmed when sent.
    val canSubmit = username.value.isNotBlank() && password.value.isNotEmpty()
    val submit = SubmitAction(canSubmit, scope, authStore, onSuccess, busy, username, isRegister, password)

    Column(
        Modifier
            .fillMaxSize()
            .background(Brush.linearGradient(listOf(WLColors.brandStart, WLColors.brandEnd)))
            .statusBarsPadding()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", Modifier.size(28.dp).clickable(onClick = onBack), tint = Color.White)
        // require comes from the route and is set when a protected screen sent the user here.
        Text(if (require) "请先登录后继续练习" else "登录后可练习和复习错题", color = Color.White, fontSize = 14.sp)
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(Color.White).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(50)).background(WLColors.enCard)) {
                // Each pair holds the isRegister value a tab stands for and its label; the tab
                // whose value matches is filled.
                listOf(false to "登录", true to "注册").forEach { (register, label) ->
                    val selected = isRegister.value == register
                    Box(
                        Modifier.weight(1f).clip(RoundedCornerShape(50)).background(if (selected) WLColors.indigoDark else Color.Transparent)
                            .clickable { isRegister.value = register }.padding(vertical = 10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(label, color = if (selected) Color.White else WLColors.indigoDark, fontWeight = FontWeight.Bold)
                    }
                }
            }
            OutlinedTextField(
                value = username.value,
                onValueChange = UsernameUpdater(username),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("用户名") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            )
            OutlinedTextField(
                value = password.value,
                onValueChange = PasswordUpdater(password),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("密码") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = submit),
            )
            // The colour greys out when the form can't be sent, but the tap still reaches
            // loginScreenSubmit, which then ignores it.
            PrimaryButton(
                when {
                    busy.value -> "请稍候…"
                    isRegister.value -> "注册并登录"
                    else -> "确认登录"
                },
                if (canSubmit) WLColors.indigoDark else WLColors.muted
            ) { loginScreenSubmit(canSubmit, scope, authStore, onSuccess, busy, username, isRegister, password) }
        }
    }
}

/**
 * Sends the form unless it can't be sent or a call is running: register or login by [isRegister];
 * [onSuccess] on success, else the server's message in a Toast.
 */
internal fun loginScreenSubmit(
    canSubmit: Boolean,
    scope: CoroutineScope,
    authStore: AuthStore,
    onSuccess: () -> Unit,
    busy: MutableState<Boolean>,
    username: MutableState<String>,
    isRegister: MutableState<Boolean>,
    password: MutableState<String>,
) {
    // busy is set before the coroutine starts, so a second tap in the same frame returns here.
    if (!canSubmit || busy.value) return
    busy.value = true
    // Main, so onSuccess navigates on the main thread whatever dispatcher the caller's scope has.
    scope.launch(Dispatchers.Main) {
        try {
            // trim drops spaces typed around the name; the password is sent exactly as typed.
            if (isRegister.value) authStore.register(username.value.trim(), password.value)
            else authStore.login(username.value.trim(), password.value)
            onSuccess()
        } catch (e: ApiException) {
            // The Toast uses the application instance, so it needs no activity context.
            Toast.makeText(PelmeLorApp.instance, e.message, Toast.LENGTH_SHORT).show()
        } catch (e: IOException) {
            Toast.makeText(PelmeLorApp.instance, "无法连接服务器", Toast.LENGTH_SHORT).show()
        } finally {
            // Runs on success, failure and cancellation alike, re-enabling the form.
            busy.value = false
        }
    }
}
