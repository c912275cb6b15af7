package com.pelmelor.eminenglish

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class AccountsTest : AppTest() {
    @Test
    fun registersLogsOutAndLogsInFromTheHomePill() {
        launch()
        register()
        tap("退出")
        waitFor("未登录 · 浏览词库需登录后练习")
        tap("登录")
        logIn("mia", "wrong")
        // The toast appears only after the server's reply, so the test polls, settling Compose on
        // each check, until one is shown.
        compose.waitUntil(10_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("密码").performTextClearance()
        compose.onNodeWithText("密码").performTextInput("secret1")
        tap("确认登录")
        waitFor("已登录 · mia")
    }

    @Test
    fun aLockedModeCardLeadsThroughLoginIntoTheGame() {
        launch()
        tap("Unit 1 Animals")
        waitFor("登录后开始练习", substring = true)
        tap("连连看")
        waitFor("请先登录后继续练习")
        logIn("mia", "secret1", register = true)
        waitFor("得分 0")
        waitFor("点击两个卡片配对：英文 ↔ 中文")
    }

    @Test
    fun aKeptTokenLogsInAgainAfterARestartUntilTheServerRefusesIt() {
        launch()
        register()
        restartApp()
        waitFor("已登录 · mia")
        // A new server starts with empty in-memory accounts and tokens. The token kept by the app
        // is then refused, and the next start shows the logged-out pill.
        server!!.stop()
        startServer()
        restartApp()
        waitFor("未登录 · 浏览词库需登录后练习")
    }

    @Test
    fun anEmptyPasswordSendsNothing() {
        launch()
        tap("登录")
        compose.onNodeWithText("用户名").performTextInput("nobody")
        tap("确认登录")
        // Gives any request time to return before asserting that no toast was ever shown.
        Thread.sleep(300)
        compose.waitForIdle()
        assertNull(ShadowToast.getTextOfLatestToast())
        // The form is still open, since nothing was submitted.
        waitFor("确认登录")
    }
}
