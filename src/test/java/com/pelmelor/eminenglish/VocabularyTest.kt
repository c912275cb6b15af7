package com.pelmelor.eminenglish

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

/**
 * Tests vocabulary sync against the stub server. When the server is unreachable, the bundled set
 * stays with a failure notice, and a later refresh brings the stub's version 2. A newer version
 * written into the stub's file is fetched by refresh and kept across a restart. Stage and grade
 * tabs filter the unit list.
 */
class VocabularyTest : AppTest() {
    @Test
    fun anUnreachableServerKeepsTheBundledGradesThenASyncBringsItsVersion() {
        server!!.stop()
        launch()
        waitFor("同步失败", substring = true)
        waitFor("Unit 2 Fruit")
        // Unit 3 Colours exists only in the stub's version, so its absence shows the bundled set
        // is in use.
        compose.onNodeWithText("Unit 3 Colours").assertDoesNotExist()
        startServer()
        compose.onNodeWithContentDescription("刷新").performClick()
        waitFor("词库已更新到 v2")
        waitFor("Unit 3 Colours")
    }

    @Test
    fun stagesAndGradeTabsSwitchTheUnitList() {
        launch()
        tap("初中")
        waitFor("Unit 1 My Family")
        gone("三年级")
        tap("八年级")
        waitFor("Unit 1 Weather")
        gone("Unit 1 My Family")
        tap("小学")
        waitFor("Unit 1 Animals")
        gone("七年级")
    }

    @Test
    fun aNewerVersionIsFetchedByRefreshAndSurvivesARestart() {
        launch()
        waitFor("词库已更新到 v2")
        // The rename also changes the file length, so the server's length-and-time check sees a
        // change even when the modification time resolves coarsely.
        vocabularyFile.writeText(
            vocabularyFile.readText().replace("\"version\": 2", "\"version\": 3").replace("Unit 3 Colours", "Unit 3 Colors")
        )
        compose.onNodeWithContentDescription("刷新").performClick()
        waitFor("词库已更新到 v3")
        waitFor("Unit 3 Colors")
        restartApp()
        // After the restart the stored v3 matches the server, so the status reads up to date.
        waitFor("词库已是最新 · v3")
        waitFor("Unit 3 Colors")
    }
}
