/*
 * Plays every game mode of 三年级 Unit 1 Animals through the UI, answering from the bundled word
 * list. Each quiz round asks every word once and is answered by finding which word's prompt is on
 * screen. After a pause for feedback, the round ends with a result overlay whose replay button
 * resets the score. Listening reads the last spoken text from Robolectric's text-to-speech shadow,
 * and memory tracks card faces by their on-screen bounds. The last test checks that a missed word
 * is counted on home and persists across a restart.
 */
package com.pelmelor.eminenglish

import android.speech.tts.TextToSpeech
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

class GamesTest : AppTest() {
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Opens [mode] from the unit hub, logged in, plays a round with [play], then replays. */
    private fun playRound(mode: String, result: String = "闯关成功！", play: () -> Unit) {
        launch()
        register()
        tap("Unit 1 Animals")
        tap(mode)
        waitFor("得分 0")
        play()
        waitFor(result)
        tap("再玩一次")
        gone(result)
        waitFor("得分 0")
    }

    /** Answers each question by the word its prompt shows. */
    private fun answerAll(answer: (String, String) -> String?) = repeat(animals.size) {
        // The answer function gives null for words whose prompt is not showing, so this picks the
        // word currently being asked.
        val (en, zh) = animals.entries.first { (en, zh) -> answer(en, zh) != null }
        tap(answer(en, zh)!!)
        // Advances the main clock past the game's feedback pause so the next question appears.
        pause()
    }

    @Test
    fun matchPairsEveryWord() = playRound("连连看") {
        animals.forEach { (en, zh) -> tap(en); tap(zh) }
        waitFor("★★★")
    }

    @Test
    fun quizMeaningAsksChineseAndTakesEnglish() = playRound("看义选词") {
        answerAll { en, zh -> en.takeIf { shown(zh) } }
    }

    @Test
    fun quizWordAsksEnglishAndTakesChinese() = playRound("看词选义") {
        answerAll { en, zh -> zh.takeIf { shown(en) } }
    }

    @Test
    fun contextHintsChineseAndTakesEnglish() = playRound("语境词汇练") {
        answerAll { en, zh -> en.takeIf { shown("提示：$zh") } }
    }

    @Test
    fun listenSpeaksEachWordAndTakesIt() {
        launch()
        // The instance comes from the launched app. Calling its init listener with SUCCESS makes
        // speech ready before any word is asked.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        register()
        tap("Unit 1 Animals")
        tap("听音选词")
        repeat(animals.size) {
            waitFor("点击重听")
            val word = tts.lastSpokenText
            assertEquals(true, word in animals)
            tap(word)
            pause()
        }
        waitFor("听音完成！")
    }

    @Test
    fun spellingIgnoresEmptyInputAndTrimsAndLowercases() = playRound("拼写闯关", "拼写完成！") {
        // Submitting empty input must give no "正确" feedback at all.
        tap("提交")
        compose.onNodeWithText("正确", substring = true).assertDoesNotExist()
        repeat(animals.size) {
            val en = animals.entries.first { shown(it.value) }.key
            // Leading and trailing spaces plus a capitalised first letter, so "正确！" appears only
            // if the game trims and lowercases the input.
            compose.onNode(hasSetTextAction()).performTextInput("  ${en.replaceFirstChar { it.uppercase() }} ")
            tap("提交")
            waitFor("正确！")
            pause()
        }
    }

    @Test
    fun memoryFindsEveryPair() = playRound("翻牌记忆", "记忆挑战完成！") {
        // Maps each face to its partner in both directions, English to Chinese and back.
        val partner = animals.entries.flatMap { listOf(it.key to it.value, it.value to it.key) }.toMap()
        // Faces are unknown until flipped, so each card is remembered by its bounds.
        val seen = mutableMapOf<Rect, String>()
        fun cards() = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().map { it.boundsInRoot }
        // Flips a card and reads its face; null when the flip matched it away.
        fun flip(card: Rect): String? {
            // Nodes are fetched again for every click, since matched cards disappear and shift the
            // indices.
            compose.onAllNodes(hasClickAction())[cards().indexOf(card)].performClick()
            val node = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().firstOrNull { it.boundsInRoot == card } ?: return null
            return node.config[SemanticsProperties.Text].first().text.also { seen[card] = it }
        }
        while (!shown("记忆挑战完成！")) {
            val open = cards()
            // A card that has been seen and whose partner is also seen and still open can be
            // matched directly.
            val known = open.firstOrNull { c -> seen[c] != null && open.any { it != c && seen[it] == partner[seen[c]] } }
            val first = known ?: open.first { it !in seen }
            // For a known card, the remembered label is used and the card is flipped. Otherwise a
            // new card is flipped and read; it cannot vanish on a first flip.
            val label = if (known != null) seen.getValue(first).also { flip(first) } else flip(first)!!
            // Takes the remembered partner if one is open, else any unseen card.
            val second = open.firstOrNull { it != first && seen[it] == partner[label] } ?: open.first { it != first && it !in seen }
            // A mismatch needs the flip-back pause before the next pair is tried.
            if (flip(second) != partner[label]) pause()
        }
    }

    @Test
    fun aMissIsRecordedAndCountedOnHomeAfterARestart() {
        launch()
        register()
        waitFor("做错的词会自动收录")
        tap("Unit 1 Animals")
        tap("看义选词")
        waitFor("得分 0")
        val answer = animals.entries.first { shown(it.value) }.key
        // Taps an English option other than the right one, so the word is recorded as wrong.
        tap(animals.keys.first { it != answer && shown(it) })
        pause()
        back()
        // Two back presses lead from the game, through the unit hub, to home.
        back()
        waitFor("共 1 个待复习词汇")
        restartApp()
        waitFor("共 1 个待复习词汇")
    }
}
