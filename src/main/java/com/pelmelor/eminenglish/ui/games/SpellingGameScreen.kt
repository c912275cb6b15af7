/*
 * Runs one spelling round in which the player sees a Chinese prompt and types its English word,
 * for up to eight words drawn at random from the unit. All round state lives in remembered Compose
 * state inside the screen function, and local helper functions change it: submit checks the typed
 * answer and schedules advance, and advance moves to the next word or calls finish on the last
 * one. A coroutine timer counts seconds until finish cancels it. Wrong answers are written to the
 * wrong-word store, and the result overlay's restart action resets every field and starts the
 * timer again.
 */
package com.pelmelor.eminenglish.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelmelor.eminenglish.data.GameEngine
import com.pelmelor.eminenglish.data.GameMode
import com.pelmelor.eminenglish.data.WordUnit
import com.pelmelor.eminenglish.data.WrongWordStore
import com.pelmelor.eminenglish.ui.components.GameResultOverlay
import com.pelmelor.eminenglish.ui.components.GameShell
import com.pelmelor.eminenglish.ui.components.PrimaryButton
import com.pelmelor.eminenglish.ui.theme.WLColors

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Composable
fun SpellingGameScreen(
    unit: WordUnit,
    gradeName: String,
    wrongStore: WrongWordStore,
    onBack: () -> Unit,
) {
    // Shuffles a copy of the unit's words and keeps at most eight, so a unit of five words gives a
    // round of five; the restart action repeats this same draw.
    var words by remember { mutableStateOf(unit.words.shuffled().take(minOf(8, unit.words.size))) }
    var index by remember { mutableIntStateOf(0) }
    var input by remember { mutableStateOf("") }
    var score by remember { mutableIntStateOf(0) }
    var mistakes by remember { mutableIntStateOf(0) }
    var elapsed by remember { mutableIntStateOf(0) }
    var finished by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf<String?>(null) }
    var isCorrect by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The timer job sits in a state holder so startTimer can cancel the previous loop before
    // launching a new one, and the dispose handler can reach it.
    val timerJob = remember { mutableStateOf<Job?>(null) }
    // Blocks new submissions and text edits from the moment an answer is checked until advance
    // runs after the feedback delay.
    val locked = remember { mutableStateOf(false) }

    // Cancels any running timer first, so calling it again on restart never leaves two loops
    // adding to elapsed.
    fun startTimer() {
        timerJob.value?.cancel()
        timerJob.value = scope.launch {
            while (isActive) {
                delay(1000)
                // The finished check stops the count even if this loop is still running when
                // finish is reached.
                if (!finished) elapsed += 1
            }
        }
    }

    // The Unit key makes the timer start once when the screen enters composition, and leaving the
    // screen cancels the timer.
    DisposableEffect(Unit) {
        startTimer()
        onDispose { timerJob.value?.cancel() }
    }

    // The bonus adds 180 minus 35 per mistake, never below zero: two mistakes add 110, while six
    // or more add nothing.
    fun finish() {
        finished = true
        timerJob.value?.cancel()
        // Completion bonus, reduced by each mistake
        score += maxOf(0, 180 - mistakes * 35)
    }

    // Clears the input and feedback and unlocks before deciding the next step, so the next word
    // starts with an empty, editable field.
    fun advance() {
        input = ""
        feedback = null
        locked.value = false
        // On the last word the index is not increased, so the current word stays valid while the
        // result overlay shows.
        if (index + 1 >= words.size) finish() else index += 1
    }

    // Ignores the call while a previous answer is still showing, after the round ends, when there
    // is no current word, or when the trimmed input is empty.
    fun submit() {
        if (locked.value || finished) return
        val word = words.getOrNull(index) ?: return
        // Trimming and lowercasing let an input such as " Apple " match the stored word "apple".
        val answer = input.trim().lowercase()
        if (answer.isEmpty()) return
        locked.value = true
        // Only the stored word is lowercased, not trimmed, so surrounding spaces in the data would
        // make every answer miss.
        val correct = word.english.lowercase()
        if (answer == correct) {
            isCorrect = true
            feedback = "正确！"
            score += 150
            // A correct answer adds 150 and moves on after 600 ms, long enough to show the green
            // feedback.
            scope.launch { delay(600); advance() }
        } else {
            isCorrect = false
            feedback = "正确答案：${word.english}"
            mistakes += 1
            // The penalty is floored at zero, so a score of 30 becomes 0 rather than -20.
            score = maxOf(0, score - 50)
            // Each wrong attempt is recorded with the unit title, grade name and spelling mode
            // before the correct spelling stays on screen for one second.
            wrongStore.record(word, unit.title, gradeName, GameMode.SPELLING)
            scope.launch { delay(1000); advance() }
        }
    }

    // This is null only when the word list is empty.
    val current = words.getOrNull(index)

    Box(modifier = Modifier.fillMaxSize()) {
        // The progress text is capped by minOf, and an empty list shows 0/0.
        GameShell(
            gradeName,
            unit.title,
            GameMode.SPELLING.title,
            score,
            "${minOf(index + 1, words.size)}/${words.size}",
            GameEngine.formatTime(elapsed),
        ) {
            // With no current word the shell shows no prompt card, input or button.
            val word = current ?: return@GameShell
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("看中文，拼写英文", color = WLColors.secondary, fontSize = 13.sp)
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 120.dp)
                        .shadow(6.dp, RoundedCornerShape(20.dp))
                        .clip(RoundedCornerShape(20.dp))
                        .background(Color.White),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        word.chinese,
                        color = Color(GameMode.SPELLING.tint),
                        fontSize = 40.sp,
                        fontWeight = FontWeight.Black,
                        textAlign = TextAlign.Center,
                    )
                }
                OutlinedTextField(
                    value = input,
                    onValueChange = { if (!locked.value) input = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(2.dp, WLColors.brandStart, RoundedCornerShape(16.dp)),
                    enabled = !locked.value,
                    placeholder = { Text("输入英文单词") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { submit() }),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                        focusedBorderColor = Color.Transparent,
                        unfocusedBorderColor = Color.Transparent,
                    ),
                )
                feedback?.let {
                    Text(
                        it,
                        color = if (isCorrect) Color(0xFF16A34A) else Color(0xFFDC2626),
                        fontWeight = FontWeight.Bold,
                    )
                }
                PrimaryButton("提交", Color(GameMode.SPELLING.tint)) { submit() }
            }
        }
        // The overlay is drawn over the game shell inside the same Box, so the last word stays
        // visible underneath.
        if (finished) {
            GameResultOverlay(
                "拼写完成！",
                score,
                "用时 ${GameEngine.formatTime(elapsed)} · 失误 $mistakes 次",
                GameEngine.stars(mistakes, elapsed),
                {
                    // Restart draws a new set of words and resets every counter. isCorrect is left
                    // unchanged because feedback is null until the next submit sets both.
                    words = unit.words.shuffled().take(minOf(8, unit.words.size))
                    index = 0
                    input = ""
                    score = 0
                    mistakes = 0
                    elapsed = 0
                    finished = false
                    feedback = null
                    locked.value = false
                    // The old timer was already cancelled by finish, so this starts a new count
                    // from the elapsed value just reset to zero.
                    startTimer()
                },
                onBack,
            )
        }
    }
}
