/*
 * Runs a timed memory-matching round in which cards from a word unit are laid out face down, one
 * English and one Chinese card per word, and the player flips two at a time to find pairs.
 * MemoryGameScreen holds all round state in remembered Compose state and passes it, with the
 * tapped card, to a tap action built for each grid item. memoryGameTap changes that shared state
 * and may launch a delayed flip-back on the screen's coroutine scope. A per-second timer job runs
 * from first composition until the round ends. Restarting resets every counter, deals a new deck
 * and restarts the timer.
 */
package com.pelmelor.eminenglish.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelmelor.eminenglish.data.GameEngine
import com.pelmelor.eminenglish.data.GameMode
import com.pelmelor.eminenglish.data.MemoryCard
import com.pelmelor.eminenglish.data.WordUnit
import com.pelmelor.eminenglish.data.WrongWordStore
import com.pelmelor.eminenglish.ui.components.GameResultOverlay
import com.pelmelor.eminenglish.ui.components.GameShell
import com.pelmelor.eminenglish.ui.theme.WLColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Screen for one memory round. The deck is dealt once when first composed and again only by
 * restart, so recomposition never reshuffles it. When finished becomes true, the result overlay is
 * drawn on top of the grid.
 */
@Composable
fun MemoryGameScreen(
    unit: WordUnit,
    gradeName: String,
    wrongStore: WrongWordStore,
    onBack: () -> Unit
) {
    val cards = remember { mutableStateOf(buildMemoryCards(unit)) }
    val flippedIds = remember { mutableStateOf(listOf<String>()) }
    val score = remember { mutableIntStateOf(0) }
    val mistakes = remember { mutableIntStateOf(0) }
    val elapsed = remember { mutableIntStateOf(0) }
    val finished = remember { mutableStateOf(false) }
    val locked = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val timerJob = remember { mutableStateOf<Job?>(null) }

    // Ticks once per second until the round is finished
    fun startTimer() {
        // Cancelling the old job first keeps a restart from leaving two loops running, which would
        // add two seconds every second.
        timerJob.value?.cancel()
        timerJob.value = scope.launch {
            while (isActive) {
                delay(1000)
                // The finished check keeps the shown time frozen between the last match and the
                // cancel that follows it.
                if (!finished.value) elapsed.intValue += 1
            }
        }
    }

    // The Unit key runs this only once per entry into composition, and onDispose stops the ticking
    // loop when the screen leaves.
    DisposableEffect(Unit) {
        startTimer()
        onDispose {
            timerJob.value?.cancel()
        }
    }

    fun restart() {
        score.intValue = 0
        mistakes.intValue = 0
        elapsed.intValue = 0
        finished.value = false
        flippedIds.value = emptyList()
        locked.value = false
        cards.value = buildMemoryCards(unit)
        // The timer has to be started again here because finishRound cancelled it.
        startTimer()
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // Each pair has two cards, so with 12 cards and 8 of them matched the progress text reads
        // 4/6.
        val matchedPairs = cards.value.count { it.isMatched } / 2
        GameShell(
            gradeName = gradeName,
            unitTitle = unit.title,
            modeTitle = GameMode.MEMORY.title,
            score = score.intValue,
            progressText = "$matchedPairs/${cards.value.size / 2}",
            timeText = GameEngine.formatTime(elapsed.intValue)
        ) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(bottom = 8.dp)
            ) {
                // Keying items by card id lets the grid follow each card through its face-up and
                // matched copies.
                items(cards.value, key = { it.id }) { card ->
                    MemoryCardView(
                        card = card,
                        onClick = MemoryCardTapAction(card, unit, scope, locked, finished, cards, flippedIds, score, timerJob, elapsed, mistakes, wrongStore, gradeName)
                    )
                }
            }
            Text(
                text = "翻开两张卡片，找到英文与中文配对",
                color = WLColors.secondary,
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 8.dp)
            )
        }

        if (finished.value) {
            GameResultOverlay(
                title = "记忆挑战完成！",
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
 * One tap on a memory card: flips it, judges a face-up pair and ends the round on the last match.
 */
internal fun memoryGameTap(
    unit: WordUnit,
    scope: CoroutineScope,
    locked: MutableState<Boolean>,
    finished: MutableState<Boolean>,
    cards: MutableState<List<MemoryCard>>,
    flippedIds: MutableState<List<String>>,
    score: MutableIntState,
    timerJob: MutableState<Job?>,
    elapsed: MutableIntState,
    mistakes: MutableIntState,
    wrongStore: WrongWordStore,
    gradeName: String,
    card: MemoryCard,
) {
    // End-of-round bonus is 220 minus 3 per second minus 20 per mistake, floored at 0. For
    // example, 30 s with 2 mistakes gives 220 − 90 − 40 = 90, while 60 s with 3 mistakes gives 220
    // − 180 − 60, which is below zero, so the bonus is 0.
    fun finishRound(currentCards: List<MemoryCard>) {
        finished.value = true
        timerJob.value?.cancel()
        score.intValue +=
            maxOf(0, 220 - elapsed.intValue * 3 - mistakes.intValue * 20)
        cards.value = currentCards
    }

    // Taps are ignored while a pair is being judged, on cards already face up or matched, and
    // after the round ends. Because face-up cards are ignored, the same card can never fill both
    // flipped slots.
    if (locked.value || card.isMatched || card.isFaceUp || finished.value) return
    val updated = cards.value.map {
        if (it.id == card.id) it.copy(isFaceUp = true) else it
    }
    cards.value = updated
    val nextFlipped = flippedIds.value + card.id
    flippedIds.value = nextFlipped
    // A first flip only turns the card over. The second flip locks the board so that no third card
    // can open while the pair is judged.
    if (nextFlipped.size < 2) return
    locked.value = true
    val a = updated.first { it.id == nextFlipped[0] }
    val b = updated.first { it.id == nextFlipped[1] }
    // A pair matches only when both cards come from the same word and one is English and the other
    // Chinese.
    if (a.wordId == b.wordId && a.isEnglish != b.isEnglish) {
        val matched = updated.map {
            if (nextFlipped.contains(it.id)) it.copy(isFaceUp = true, isMatched = true)
            else it
        }
        cards.value = matched
        score.intValue += 110
        flippedIds.value = emptyList()
        // A match unlocks at once, with no delay, and adds 110. A full six-pair deck therefore
        // earns 660 before the bonus.
        locked.value = false
        if (matched.all { it.isMatched }) {
            finishRound(matched)
        }
    } else {
        // A miss costs 25 points, floored at 0, so a score of 10 drops to 0.
        mistakes.intValue += 1
        score.intValue = maxOf(0, score.intValue - 25)
        // Only the word behind the first flipped card is recorded as wrong.
        val word = unit.words.firstOrNull { it.id == a.wordId }
        if (word != null) {
            wrongStore.record(word, unit.title, gradeName, GameMode.MEMORY)
        }
        // The board stays locked for 800 ms so the player can see both labels. It uses the
        // captured nextFlipped ids and the current cards value, so only those two cards are turned
        // back and matched cards are left as they are.
        scope.launch {
            delay(800)
            cards.value = cards.value.map {
                if (nextFlipped.contains(it.id) && !it.isMatched) it.copy(isFaceUp = false)
                else it
            }
            flippedIds.value = emptyList()
            locked.value = false
        }
    }
}

/**
 * Draws a card in one of three states at a fixed 78 dp height.
 */
@Composable
private fun MemoryCardView(card: MemoryCard, onClick: () -> Unit) {
    when {
        card.isMatched -> {
            // A matched card becomes an empty box with no click handler. It keeps its height so
            // the grid does not shift.
            Box(
                modifier = Modifier
                    .height(78.dp)
                    .fillMaxWidth()
            )
        }
        card.isFaceUp -> {
            // Face-up cards use a different background, text colour, size and weight for English
            // and Chinese. They stay clickable, but memoryGameTap ignores taps on face-up cards.
            val bg = if (card.isEnglish) WLColors.enCard else WLColors.zhCard
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(78.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(bg)
                    .clickable(onClick = onClick)
                    .padding(6.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = card.label,
                    color = if (card.isEnglish) WLColors.indigoDeep else WLColors.dark,
                    fontSize = if (card.isEnglish) 14.sp else 12.sp,
                    fontWeight = if (card.isEnglish) FontWeight.Bold else FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    maxLines = 3
                )
            }
        }
        else -> {
            // The face-down back blends the memory mode's tint into a fixed pink and shows only a
            // question mark.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(78.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(
                        Brush.linearGradient(
                            listOf(Color(GameMode.MEMORY.tint), Color(0xFFF472B6))
                        )
                    )
                    .clickable(onClick = onClick),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "?",
                    color = Color.White.copy(alpha = 0.9f),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Deals up to six random words from the unit, making an English card and a Chinese card for each
 * word, then shuffles them so that partners are not next to each other. A unit with four words
 * gives eight cards, and an empty unit gives no cards.
 */
private fun buildMemoryCards(unit: WordUnit): List<MemoryCard> {
    val pool = unit.words.shuffled().take(6.coerceAtMost(unit.words.size))
    return pool.flatMap { word ->
        listOf(
            MemoryCard(label = word.english, wordId = word.id, isEnglish = true),
            MemoryCard(label = word.chinese, wordId = word.id, isEnglish = false)
        )
    }.shuffled()
}
