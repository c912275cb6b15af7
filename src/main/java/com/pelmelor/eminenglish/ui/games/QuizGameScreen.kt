/*
 * Runs a timed multiple-choice vocabulary quiz for one word unit, with questions built by
 * GameEngine for the given mode and shown one at a time inside GameShell. A coroutine timer adds
 * one to the elapsed seconds each second until the game finishes. Each answer changes the score,
 * sends wrong words to the store, shows feedback for 700 ms, then moves to the next question or
 * ends the game. Ending stops the timer and adds a bonus; the result overlay's replay resets every
 * state value and builds new questions.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelmelor.eminenglish.data.GameEngine
import com.pelmelor.eminenglish.data.GameMode
import com.pelmelor.eminenglish.data.OptionState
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
fun QuizGameScreen(
    unit: WordUnit,
    gradeName: String,
    mode: GameMode,
    wrongStore: WrongWordStore,
    onBack: () -> Unit
) {
    // Held in state rather than as a constant because restart swaps in a freshly generated
    // question list.
    var questions by remember { mutableStateOf(GameEngine.makeQuizQuestions(unit.words, mode)) }
    var index by remember { mutableIntStateOf(0) }
    var score by remember { mutableIntStateOf(0) }
    var mistakes by remember { mutableIntStateOf(0) }
    var elapsed by remember { mutableIntStateOf(0) }
    var finished by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<String?>(null) }
    var showFeedback by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Kept so startTimer, finish and the dispose handler can each cancel the running loop.
    var timerJob by remember { mutableStateOf<Job?>(null) }

    fun startTimer() {
        // Cancelling first keeps a single loop running; without it, each restart would add another
        // loop and elapsed would climb faster than one per second.
        timerJob?.cancel()
        timerJob = scope.launch {
            while (isActive) {
                delay(1000)
                // Even if the loop is still alive, elapsed stays frozen once the game is finished.
                if (!finished) elapsed++
            }
        }
    }

    fun restart() {
        index = 0; score = 0; mistakes = 0; elapsed = 0
        finished = false; selected = null; showFeedback = false
        questions = GameEngine.makeQuizQuestions(unit.words, mode)
        startTimer()
    }

    fun finish() {
        finished = true
        timerJob?.cancel()
        // The end bonus drops by 30 per mistake and is floored at 0: 2 mistakes give 200 - 60 =
        // 140, and 7 or more give 0.
        score += maxOf(0, 200 - mistakes * 30)
    }

    fun choose(answer: String) {
        // Blocks taps during the 700 ms feedback window and after the end, so a question cannot be
        // scored twice.
        if (showFeedback || finished) return
        // An empty question list makes every tap a no-op.
        val q = questions.getOrNull(index) ?: return
        selected = answer
        showFeedback = true
        if (answer == q.correctAnswer) {
            score += 120
        } else {
            // A wrong answer can lower the score but never below zero: a score of 30 becomes 0,
            // not -10.
            mistakes++
            score = maxOf(0, score - 40)
            wrongStore.record(q.word, unit.title, gradeName, mode)
        }
        // The delay keeps the Correct and Wrong highlights on screen before the state is cleared
        // and the game advances.
        scope.launch {
            delay(700)
            selected = null; showFeedback = false
            // With 10 questions, a tap at index 9 gives 10 >= 10, so the game finishes and index
            // stays at 9; the progress text then reads 10/10.
            if (index + 1 >= questions.size) finish() else index++
        }
    }

    // The Unit key makes this run once, when the screen enters composition; leaving the screen
    // cancels the timer.
    DisposableEffect(Unit) {
        startTimer()
        onDispose { timerJob?.cancel() }
    }

    // Null only when no questions were generated, in which case the shell shows an empty body.
    val q = questions.getOrNull(index)
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        GameShell(
            gradeName = gradeName,
            unitTitle = unit.title,
            modeTitle = mode.title,
            score = score,
            progressText = "${minOf(index + 1, questions.size)}/${questions.size}",
            timeText = GameEngine.formatTime(elapsed)
        ) {
            if (q != null) {
                Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    Text(
                        text = if (mode == GameMode.QUIZ_WORD) "选出正确中文释义" else "选出正确英文单词",
                        fontSize = 13.sp,
                        color = WLColors.secondary
                    )
                    // Prompt card (shadow)
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 100.dp)
                            .shadow(6.dp, RoundedCornerShape(20.dp))
                            .clip(RoundedCornerShape(20.dp))
                            .background(Color.White)
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            q.prompt,
                            fontSize = if (mode == GameMode.QUIZ_WORD) 34.sp else 28.sp,
                            fontWeight = FontWeight.Black,
                            color = WLColors.indigoDeep,
                            textAlign = TextAlign.Center
                        )
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        q.options.forEach { opt ->
                            val state = when {
                                // Before feedback every option is Normal. After feedback the right
                                // answer is always Correct, even when another option was chosen.
                                // Only a wrong pick is Wrong, and the rest are Disabled.
                                !showFeedback -> OptionState.Normal
                                opt == q.correctAnswer -> OptionState.Correct
                                opt == selected -> OptionState.Wrong
                                else -> OptionState.Disabled
                            }
                            // Every click reaches choose, which ignores it while feedback is
                            // showing.
                            OptionButton(text = opt, state = state, onClick = { choose(opt) })
                        }
                    }
                }
            }
        }

        // Placed after GameShell in the Box, so the overlay draws over the finished quiz.
        if (finished) {
            // Stars come from the mistake count and the elapsed seconds.
            GameResultOverlay(
                title = "闯关成功！",
                score = score,
                detail = "用时 ${GameEngine.formatTime(elapsed)} · 失误 $mistakes 次",
                stars = GameEngine.stars(mistakes, elapsed),
                onReplay = { restart() },
                onBack = onBack
            )
        }
    }
}
