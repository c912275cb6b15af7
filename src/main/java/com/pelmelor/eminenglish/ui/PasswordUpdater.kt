/*
 * Wraps the password state as a (String) -> Unit, so each text change overwrites the stored value.
 */
package com.pelmelor.eminenglish.ui

import androidx.compose.runtime.MutableState

/**
 * Password onValueChange 的命名函数引用。
 *
 * 关键逻辑：
 * - 把输入的新值直接写入密码 state。
 */
class PasswordUpdater(
    private val password: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        password.value = text
    }
}
