/*
 * Runs a listening quiz over one word unit: a question list is built from the unit's words, the
 * current English word is spoken, and the player taps one of the options. Each tap goes through
 * choose, which scores it, records a miss in the wrong-word store, and after a 700 ms pause either
 * advances index or calls finish. A one-second coroutine timer counts elapsed seconds; finish
 * cancels it, stops speech and adds a bonus based on mistakes. Once finished is true the result
 * overlay appears, and its replay action calls restart, which resets every counter and builds a
 * fresh question list.
 */
package com.pelmelor.eminenglish.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pelmelor.eminenglish.data.GameEngine
import com.pelmelor.eminenglish.data.GameMode
import com.pelmelor.eminenglish.data.OptionState
import com.pelmelor.eminenglish.data.QuizQuestion
import com.pelmelor.eminenglish.data.SpeechService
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
fun ListenGameScreen(unit: WordUnit, gradeName: String, wrongStore: WrongWordStore, speech: SpeechService, onBack: () -> Unit) {
    var questions by remember { mutableStateOf(GameEngine.makeQuizQuestions(unit.words, GameMode.LISTEN)) }
    var index by remember { mutableIntStateOf(0) }
    var score by remember { mutableIntStateOf(0) }
    var mistakes by remember { mutableIntStateOf(0) }
    var elapsed by remember { mutableIntStateOf(0) }
    var finished by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<String?>(null) }
    var showFeedback by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    var timerJob by remember { mutableStateOf<Job?>(null) }

    fun speakCurrent() { questions.getOrNull(index)?.word?.english?.let { speech.speak(it) } }
    // Any running job is cancelled before launching a new one, so restart never leaves two loops
    // adding to elapsed; the finished check keeps the clock still if a tick lands after finish.
    fun startTimer() { timerJob?.cancel(); timerJob = scope.launch { while (isActive) { delay(1000); if (!finished) elapsed++ } } }
    // The bonus shrinks by 30 per mistake and never goes negative: 2 mistakes add 140, while 7 or
    // more add 0.
    fun finish() { finished = true; timerJob?.cancel(); speech.stop(); score += maxOf(0, 200 - mistakes * 30) }
    fun choose(answer: String) {
        // showFeedback stays true for the whole 700 ms pause, so extra taps during that window
        // cannot score the same question twice.
        if (showFeedback || finished) return
        val q = questions.getOrNull(index) ?: return
        selected = answer; showFeedback = true
        // A correct answer adds 130; a wrong one subtracts 40 but floors at zero, so a score of 20
        // drops to 0, not -20.
        if (answer == q.correctAnswer) score += 130 else { mistakes++; score = maxOf(0, score - 40); wrongStore.record(q.word, unit.title, gradeName, GameMode.LISTEN) }
        // Clearing selected and showFeedback before moving on returns the next question's options
        // to their normal state; on the last question finish runs instead of advancing index.
        scope.launch { delay(700); selected = null; showFeedback = false; if (index + 1 >= questions.size) finish() else index++ }
    }
    fun restart() { index = 0; score = 0; mistakes = 0; elapsed = 0; finished = false; selected = null; showFeedback = false; questions = GameEngine.makeQuizQuestions(unit.words, GameMode.LISTEN); startTimer(); speakCurrent() }
    // While feedback shows, the correct option is always marked Correct even if not chosen, a
    // wrong pick is marked Wrong, and every other option is Disabled.
    fun optionState(option: String, q: QuizQuestion): OptionState {
        if (!showFeedback) return OptionState.Normal
        return when {
            option == q.correctAnswer -> OptionState.Correct
            option == selected -> OptionState.Wrong
            else -> OptionState.Disabled
        }
    }

    // Keyed on Unit, this runs once when the screen enters composition; onDispose cancels the
    // timer and stops speech when the screen leaves.
    DisposableEffect(Unit) { startTimer(); speakCurrent(); onDispose { timerJob?.cancel(); speech.stop() } }
    // Index 0 is skipped because the entry effect and restart already speak the first word
    // themselves.
    LaunchedEffect(index) { if (!finished && index > 0) speakCurrent() }

    val current = questions.getOrNull(index)
    Box(Modifier.fillMaxSize()) {
        // minOf caps the progress label, so with 10 questions it reads 1/10 through 10/10 and
        // never 11/10.
        GameShell(gradeName, unit.title, GameMode.LISTEN.title, score, "${minOf(index + 1, questions.size)}/${questions.size}", GameEngine.formatTime(elapsed)) {
            current?.let { q ->
                Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Tapping this banner replays the current word.
                    Box(
                        Modifier.fillMaxWidth().heightIn(min = 140.dp).clip(RoundedCornerShape(24.dp))
                            .background(Brush.linearGradient(listOf(Color(GameMode.LISTEN.tint), WLColors.indigo))).clickable(onClick = ::speakCurrent),
                        contentAlignment = Alignment.Center
                    ) { Column(horizontalAlignment = Alignment.CenterHorizontally) { Icon(Icons.Default.VolumeUp, null, tint = Color.White); Text("点击重听", color = Color.White, modifier = Modifier.padding(top = 8.dp), fontWeight = FontWeight.Bold) } }
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        q.options.forEach { opt -> OptionButton(opt, optionState(opt, q), { choose(opt) }) }
                    }
                }
            }
        }
        if (finished) {
            // Stars are derived from both the mistake count and the elapsed seconds.
            GameResultOverlay("听音完成！", score, "用时 ${GameEngine.formatTime(elapsed)} · 失误 $mistakes 次", GameEngine.stars(mistakes, elapsed), ::restart, onBack)
        }
    }
}
