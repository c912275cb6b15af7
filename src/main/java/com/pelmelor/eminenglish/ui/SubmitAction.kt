/*
 * Adapts the login form's keyboard action into a call to loginScreenSubmit. The submit flag,
 * coroutine scope, auth store, success callback and form states are captured when it is
 * constructed.
 */
package com.pelmelor.eminenglish.ui

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import com.pelmelor.eminenglish.data.AuthStore
import kotlinx.coroutines.CoroutineScope

/**
 * 键盘 “完成” 的命名函数引用。
 *
 * 作用：
 * - 回车提交登录。
 *
 * 关键逻辑：
 * - 只保存 input/state 依赖并转发到提交助手。
 */
class SubmitAction(
    private val canSubmit: Boolean,
    private val scope: CoroutineScope,
    private val authStore: AuthStore,
    private val onSuccess: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val username: MutableState<String>,
    private val isRegister: MutableState<Boolean>,
    private val password: MutableState<String>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(
        actionScope: KeyboardActionScope,
    ) {
        // canSubmit is a plain Boolean fixed at construction, so it reflects the form only as it
        // was when this object was built. The keyboard action scope goes unused.
        loginScreenSubmit(
            canSubmit = canSubmit,
            scope = scope,
            authStore = authStore,
            onSuccess = onSuccess,
            busy = busy,
            username = username,
            isRegister = isRegister,
            password = password,
        )
    }
}
