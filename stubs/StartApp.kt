// The README's start command: the stand-in server (StubServer) on this machine's loopback address,
// then MainActivity under Robolectric; prints what the home screen shows after the first sync.
// Not a test: Surefire runs it only when asked with -Dtest=StartApp.
package com.pelmelor.eminenglish.stubs

import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import com.pelmelor.eminenglish.MainActivity
import com.pelmelor.eminenglish.data.ApiClient
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // On the port that ApiClient.baseUrl names by default.
        val server = StubServer(File("stubs/vocabulary.json")).start()
        println("Stand-in server at ${server.url}, app calling ${ApiClient.baseUrl}")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(10_000) {
                compose.onAllNodesWithText("词库已", substring = true).fetchSemanticsNodes().isNotEmpty() ||
                    compose.onAllNodesWithText("同步失败", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            println(compose.onNode(isRoot()).printToString())
        }
        server.stop()
    }
}
