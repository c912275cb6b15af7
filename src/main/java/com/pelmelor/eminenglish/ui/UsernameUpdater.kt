/*
 * Wraps the username state as a (String) -> Unit, so every text change replaces the stored value.
 */
package com.pelmelor.eminenglish.ui

import androidx.compose.runtime.MutableState

/**
 * Username onValueChange 的命名函数引用。
 *
 * 关键逻辑：
 * - 把输入的新值直接写入用户名 state。
 */
class UsernameUpdater(
    private val username: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        username.value = text
    }
}
