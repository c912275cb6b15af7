/*
 * Runs a fill-in-the-blank context quiz over one word unit. It builds questions with GameEngine,
 * scores each answer, records misses in the wrong-word store, and counts elapsed seconds with a
 * coroutine timer. ContextGameScreen keeps all round state in remembered Compose state. choose()
 * locks input, shows feedback for 700 ms, then either advances or calls finish(), which stops the
 * timer and adds a completion bonus. optionState() picks how each answer button looks, and
 * buildSentence() draws the prompt's blanks as highlighted gaps.
 */
package com.pelmelor.eminenglish.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelmelor.eminenglish.data.GameEngine
import com.pelmelor.eminenglish.data.GameMode
import com.pelmelor.eminenglish.data.OptionState
import com.pelmelor.eminenglish.data.QuizQuestion
import com.pelmelor.eminenglish.data.WordUnit
import com.pelmelor.eminenglish.data.WrongWordStore
import com.pelmelor.eminenglish.ui.components.GameResultOverlay
import com.pelmelor.eminenglish.ui.components.GameShell
import com.pelmelor.eminenglish.ui.components.OptionButton
import com.pelmelor.eminenglish.ui.theme.WLColors

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Composable
fun ContextGameScreen(unit: WordUnit, gradeName: String, wrongStore: WrongWordStore, onBack: () -> Unit) {
    // Questions are built once when the screen enters composition and kept across recompositions;
    // only restart() builds a new set.
    var questions by remember { mutableStateOf(GameEngine.makeQuizQuestions(unit.words, GameMode.CONTEXT)) }
    var index by remember { mutableIntStateOf(0) }
    var score by remember { mutableIntStateOf(0) }
    var mistakes by remember { mutableIntStateOf(0) }
    var elapsed by remember { mutableIntStateOf(0) }
    var finished by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<String?>(null) }
    var showFeedback by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The timer job is kept so that startTimer() can cancel the old loop before it launches a new
    // one; without that, a restart would leave two loops both incrementing elapsed.
    var timerJob by remember { mutableStateOf<Job?>(null) }

    fun startTimer() {
        timerJob?.cancel()
        timerJob = scope.launch {
            // The loop runs until it is cancelled, but elapsed only grows while the round is not
            // finished.
            while (isActive) { delay(1000); if (!finished) elapsed++ }
        }
    }
    // Keying the effect on Unit starts the timer once when the screen appears and cancels it when
    // the screen leaves composition.
    DisposableEffect(Unit) { startTimer(); onDispose { timerJob?.cancel() } }

    fun restart() {
        index = 0; score = 0; mistakes = 0; elapsed = 0; finished = false; selected = null; showFeedback = false
        questions = GameEngine.makeQuizQuestions(unit.words, GameMode.CONTEXT)
        startTimer()
    }
    // The completion bonus falls by 30 per mistake and is floored at zero: 2 mistakes give 200 -
    // 60 = 140, and 7 or more give 0.
    fun finish() { finished = true; timerJob?.cancel(); score += maxOf(0, 200 - mistakes * 30) }
    fun choose(answer: String) {
        // This guard ignores taps during the 700 ms feedback window and after the round ends, so
        // one question cannot be scored twice.
        if (showFeedback || finished) return
        val q = questions.getOrNull(index) ?: return
        selected = answer; showFeedback = true
        // A right answer adds 120. A wrong one subtracts 40 but never goes below zero, so a score
        // of 30 drops to 0.
        if (answer == q.correctAnswer) score += 120
        else { mistakes++; score = maxOf(0, score - 40); wrongStore.record(q.word, unit.title, gradeName, GameMode.CONTEXT) }
        // Show feedback briefly, then advance to the next question or finish
        scope.launch {
            delay(700); selected = null; showFeedback = false
            // On the last question the round finishes instead of incrementing, so index never
            // passes the last valid position and current stays non-null.
            if (index + 1 >= questions.size) finish() else index++
        }
    }

    val current = questions.getOrNull(index)

    Box(Modifier.fillMaxSize()) {
        // The progress label is clamped to the question count, and an empty question list shows
        // "0/0".
        GameShell(gradeName, unit.title, GameMode.CONTEXT.title, score, "${minOf(index + 1, questions.size)}/${questions.size}", GameEngine.formatTime(elapsed)) {
            // With no question at the current index, the shell body stays empty.
            if (current != null) {
                Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    Text("看句子，选出符合语境的单词", color = WLColors.secondary, fontSize = 13.sp)
                    Box(Modifier.fillMaxWidth().heightIn(min = 120.dp).shadow(6.dp, RoundedCornerShape(20.dp))
                        .clip(RoundedCornerShape(20.dp)).background(Color.White).padding(20.dp), contentAlignment = Alignment.Center) {
                        Text(buildSentence(current.prompt), fontSize = 22.sp, fontWeight = FontWeight.Bold,
                            color = WLColors.sentence, textAlign = TextAlign.Center)
                    }
                    Text("提示：${current.word.chinese}", fontSize = 12.sp, color = WLColors.secondary, fontWeight = FontWeight.SemiBold)
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        for (opt in current.options) {
                            OptionButton(opt, optionState(showFeedback, selected, opt, current)) { choose(opt) }
                        }
                    }
                }
            }
        }
        // The overlay is declared after the shell inside the Box, so it is drawn on top of the
        // finished round.
        if (finished) GameResultOverlay("闯关成功！", score, "用时 ${GameEngine.formatTime(elapsed)} · 失误 $mistakes 次",
            GameEngine.stars(mistakes, elapsed), { restart() }, onBack)
    }
}

/**
 * Before feedback every option is Normal. After an answer, the correct option is always Correct, a
 * wrongly chosen one is Wrong, and the rest are Disabled.
 */
private fun optionState(showFeedback: Boolean, selected: String?, option: String, q: QuizQuestion): OptionState = when {
    !showFeedback -> OptionState.Normal
    option == q.correctAnswer -> OptionState.Correct
    option == selected -> OptionState.Wrong
    else -> OptionState.Disabled
}

// Replaces each "___" placeholder in the prompt with a highlighted blank
private fun buildSentence(prompt: String) = buildAnnotatedString {
    // Example: "I ___ here" splits into ["I ", " here"] and renders as "I  ______  here", with the
    // blank in the highlight colour; a prompt with no placeholder is shown unchanged.
    val parts = prompt.split("___")
    if (parts.size == 1) { append(prompt) }
    else {
        append(parts[0])
        for (i in 1 until parts.size) { withStyle(SpanStyle(color = WLColors.contextBlank)) { append(" ______ ") }; append(parts[i]) }
    }
}
