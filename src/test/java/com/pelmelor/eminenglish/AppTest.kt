package com.pelmelor.eminenglish

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pelmelor.eminenglish.data.ApiClient
import com.pelmelor.eminenglish.data.AuthStore
import com.pelmelor.eminenglish.data.SpeechService
import com.pelmelor.eminenglish.data.VocabularyData
import com.pelmelor.eminenglish.data.VocabularyStore
import com.pelmelor.eminenglish.data.WrongWordStore
import com.pelmelor.eminenglish.stubs.StubServer
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

/**
 * Base of the app's tests: the stand-in server on loopback with its own copy of the vocabulary
 * file, and MainActivity launched by the test, as a user starts it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Empty when created, so the first startServer copies the stub vocabulary into it. Later calls
     * keep any edits a test made.
     */
    val vocabularyFile: File = Files.createTempFile("vocabulary", ".json").toFile()
    var server: StubServer? = null

    /**
     * Order 0 makes this the outer rule: its before runs before the Compose rule's, and its after
     * runs last.
     */
    @get:Rule(order = 0)
    val standIn = object : ExternalResource() {
        override fun before() = startServer()
        override fun after() {
            // Clearing the singletons after each test stops stores from carrying over into the
            // next test.
            server?.stop()
            resetStores()
        }
    }

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    var scenario: ActivityScenario<MainActivity>? = null

    fun startServer() {
        if (vocabularyFile.length() == 0L) File("stubs/vocabulary.json").copyTo(vocabularyFile, overwrite = true)
        // Port 0 lets the system choose a free port, which is then handed to ApiClient as the base
        // URL.
        server = StubServer(vocabularyFile, port = 0).start()
        ApiClient.baseUrl = server!!.url
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** A new process: the stores read what the last one kept. */
    fun restartApp() {
        // Closes the activity, drops the singletons, and reruns the application's onCreate. Stores
        // are rebuilt from whatever was persisted before the next launch.
        scenario?.close()
        resetStores()
        ApplicationProvider.getApplicationContext<PelmeLorApp>().onCreate()
        launch()
    }

    fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        // waitUntil throws if the text is still absent after ten seconds; otherwise the first
        // matching node is returned.
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodesWithText(text, substring)[0]
    }

    fun tap(text: String) = waitFor(text).performClick()

    fun gone(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /** Lets the games' pauses (feedback, flip-back) pass. */
    fun pause(ms: Long = 1_100) = compose.mainClock.advanceTimeBy(ms)

    fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    fun register(name: String = "mia", password: String = "secret1") {
        tap("登录")
        logIn(name, password, register = true)
        waitFor("已登录 · $name")
    }

    /**
     * With register set, the form is switched to the register tab first, and the confirm button
     * carries a different label.
     */
    fun logIn(name: String, password: String, register: Boolean = false) {
        if (register) tap("注册")
        compose.onNodeWithText("用户名").performTextInput(name)
        compose.onNodeWithText("密码").performTextInput(password)
        tap(if (register) "注册并登录" else "确认登录")
    }

    /** The words of 三年级 Unit 1 Animals, english to chinese, as bundled. */
    val animals: Map<String, String> by lazy {
        // Read from the bundled asset, not the stub server's copy, so the expected words match
        // what the app shows offline.
        val data = ApiClient.json.decodeFromString<VocabularyData>(File("src/main/assets/vocabulary.json").readText())
        data.grades.first { it.id == "g3" }.units.first { it.id == "g3u1" }.words.associate { it.english to it.chinese }
    }

    private fun resetStores() {
        // Each listed class is assumed to hold its singleton in a static field named instance;
        // setting that field to null forces a fresh instance on next use.
        listOf(AuthStore::class.java, VocabularyStore::class.java, WrongWordStore::class.java, SpeechService::class.java)
            .forEach { type -> type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) }
    }
}
