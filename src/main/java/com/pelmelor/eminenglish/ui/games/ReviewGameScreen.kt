/*
 * Runs the wrong-word review as a quiz. Questions come from the wrong-word store's records, and
 * distractors come from every word of every grade. The screen shows one question at a time and
 * ends on a result overlay. All round state lives in remembered Compose holders: the screen reads
 * them, and reviewGameChoose writes them when an option is tapped. One coroutine counts whole
 * seconds while the round is unfinished; it starts when the screen enters composition and again on
 * replay, and each start cancels the job before it.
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
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.pelmelor.eminenglish.data.QuizQuestion
import com.pelmelor.eminenglish.data.WordGrade
import com.pelmelor.eminenglish.data.WordItem
import com.pelmelor.eminenglish.data.WrongWordStore
import com.pelmelor.eminenglish.ui.components.GameResultOverlay
import com.pelmelor.eminenglish.ui.components.GameShell
import com.pelmelor.eminenglish.ui.components.OptionButton
import com.pelmelor.eminenglish.ui.components.PrimaryButton
import com.pelmelor.eminenglish.ui.theme.WLColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Quizzes the recorded wrong words, with distractors from the whole vocabulary; a right answer
 * takes the word off the list.
 */
@Composable
fun ReviewGameScreen(wrongStore: WrongWordStore, grades: List<WordGrade>, onBack: () -> Unit) {
    // Reads the store's records at the moment it is called, so a round's questions stay fixed even
    // while right answers remove words from the store. Only a restart picks up the shorter list.
    // The flattened pool lets a single wrong word still get four distinct options.
    fun makeQuestions(): List<QuizQuestion> = GameEngine.makeQuizQuestions(
        wrongStore.records.value.map { WordItem(it.wordId, it.english, it.chinese) },
        GameMode.REVIEW,
        pool = grades.flatMap { grade -> grade.units.flatMap { it.words } },
    )
    // Kept as state, not a plain remembered value, so that restart can swap in a new list and
    // trigger recomposition.
    val questions = remember { mutableStateOf(makeQuestions()) }
    val index = remember { mutableIntStateOf(0) }
    val score = remember { mutableIntStateOf(0) }
    val mistakes = remember { mutableIntStateOf(0) }
    val elapsed = remember { mutableIntStateOf(0) }
    val finished = remember { mutableStateOf(false) }
    // An empty string means no option is picked; the option-state choice compares each option
    // against it.
    val selected = remember { mutableStateOf("") }
    val showFeedback = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val timerJob = remember { mutableStateOf<Job?>(null) }

    fun startTimer() {
        timerJob.value?.cancel()
        timerJob.value = scope.launch {
            // Each tick checks finished, so elapsed stops growing at the end even if the loop is
            // still running; cancelling the job ends the loop at delay. For example, 65 ticks show
            // as 01:05.
            while (isActive) { delay(1000); if (!finished.value) elapsed.intValue++ }
        }
    }

    // Resets every counter before building new questions from the store as it is now. Words
    // answered right last round are already gone; if none remain, the list is empty and the empty
    // state shows.
    fun restart() {
        index.intValue = 0; score.intValue = 0; mistakes.intValue = 0; elapsed.intValue = 0
        finished.value = false; selected.value = ""; showFeedback.value = false
        questions.value = makeQuestions()
        startTimer()
    }

    // Keyed on Unit, so the timer starts once per entry into composition, not on every
    // recomposition.
    DisposableEffect(Unit) {
        startTimer()
        ReviewGameTimerDisposable(timerJob)
    }

    // This is null only for an empty list, because reviewGameChoose advances the index only while
    // a next question exists.
    val q = questions.value.getOrNull(index.intValue)
    Box(Modifier.fillMaxSize()) {
        // The progress shows index + 1, capped at the list size. With two questions it reads 1/2
        // and then 2/2; an empty list reads 0/0.
        GameShell(
            gradeName = "全部年级",
            unitTitle = "错题本",
            modeTitle = GameMode.REVIEW.title,
            score = score.intValue,
            progressText = "${minOf(index.intValue + 1, questions.value.size)}/${questions.value.size}",
            timeText = GameEngine.formatTime(elapsed.intValue)
        ) {
            if (q == null) {
                Column(Modifier.fillMaxWidth().padding(top = 40.dp), verticalArrangement = Arrangement.spacedBy(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("暂无错题", color = WLColors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text("做错的词会自动收录到这里", color = WLColors.secondary, fontSize = 13.sp)
                    PrimaryButton("返回", WLColors.indigo, onBack)
                }
                // Returns from the shell's content lambda, so no question card is drawn when there
                // are no records.
                return@GameShell
            }
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Text("选出正确英文单词", fontSize = 13.sp, color = WLColors.secondary)
                Box(
                    Modifier.fillMaxWidth().heightIn(min = 100.dp).shadow(6.dp, RoundedCornerShape(20.dp))
                        .clip(RoundedCornerShape(20.dp)).background(Color.White).padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(q.prompt, fontSize = 28.sp, fontWeight = FontWeight.Black, color = WLColors.indigoDeep, textAlign = TextAlign.Center)
                }
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    q.options.forEach { opt ->
                        val state = when {
                            // During the feedback pause, the right answer is always marked
                            // correct, even when it is the one picked. A wrong pick shows as
                            // wrong, and every other option is disabled.
                            !showFeedback.value -> OptionState.Normal
                            opt == q.correctAnswer -> OptionState.Correct
                            opt == selected.value -> OptionState.Wrong
                            else -> OptionState.Disabled
                        }
                        OptionButton(
                            opt, state,
                            ReviewChooseAction(opt, wrongStore, scope, showFeedback, finished, questions, index, selected, score, mistakes, timerJob)
                        )
                    }
                }
            }
        }
        // Declared after the shell inside the Box, so the overlay draws on top of the finished
        // question.
        if (finished.value) {
            GameResultOverlay(
                title = "复习完成！",
                score = score.intValue,
                detail = "用时 ${GameEngine.formatTime(elapsed.intValue)} · 失误 ${mistakes.intValue} 次",
                stars = GameEngine.stars(mistakes.intValue, elapsed.intValue),
                onReplay = { restart() },
                onBack = onBack
            )
        }
    }
}

/**
 * One answer in the review, by the quiz rules: taps during feedback or after the end are ignored;
 * +120 right (and the word leaves the wrong-word list), -40 wrong floored at 0; after 700 ms the
 * next question, or on the last one the end with the mistakes bonus.
 */
internal fun reviewGameChoose(
    wrongStore: WrongWordStore,
    scope: CoroutineScope,
    showFeedback: MutableState<Boolean>,
    finished: MutableState<Boolean>,
    questions: MutableState<List<QuizQuestion>>,
    index: MutableIntState,
    selected: MutableState<String>,
    score: MutableIntState,
    mistakes: MutableIntState,
    timerJob: MutableState<Job?>,
    opt: String,
) {
    // Both flags are checked before anything is written, so a double tap cannot score twice.
    if (showFeedback.value || finished.value) return
    val q = questions.value.getOrNull(index.intValue) ?: return
    selected.value = opt
    // Feedback is switched on before scoring, which makes any further tap return at the guard
    // until the delayed step clears it.
    showFeedback.value = true
    if (opt == q.correctAnswer) {
        score.intValue += 120
        wrongStore.remove(q.word.id)
    } else {
        mistakes.intValue++
        score.intValue = maxOf(0, score.intValue - 40)
    }
    // The advance runs after the pause on the given scope, while the feedback colours stay
    // visible.
    scope.launch {
        delay(700)
        selected.value = ""
        showFeedback.value = false
        // On the last question the round ends instead of advancing. With two questions, one right
        // and one wrong, the score goes 120, then 80, then gains 200 − 30 = 170 for a final 250.
        // Seven or more mistakes add nothing.
        if (index.intValue + 1 >= questions.value.size) {
            finished.value = true
            timerJob.value?.cancel()
            score.intValue += maxOf(0, 200 - mistakes.intValue * 30)
        } else {
            index.intValue++
        }
    }
}
