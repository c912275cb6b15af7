/*
 * A word-matching game screen. A unit's words become shuffled English and Chinese tiles, the
 * player taps two tiles to pair them, and the score, combo, mistakes and elapsed seconds live as
 * Compose state. MatchGameScreen holds that state, and its local functions tap, finish, restart
 * and startTimer change it. MatchTile only draws one tile and passes clicks back, and
 * buildMatchTiles deals the deck. A coroutine adds one to the elapsed time each second until
 * finish cancels it or the screen leaves composition. Matching the last pair calls finish, and the
 * result overlay's replay resets everything through restart.
 */
package com.pelmelor.eminenglish.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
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
import com.pelmelor.eminenglish.data.GameTile
import com.pelmelor.eminenglish.data.TileKind
import com.pelmelor.eminenglish.data.WordUnit
import com.pelmelor.eminenglish.data.WrongWordStore
import com.pelmelor.eminenglish.ui.components.GameResultOverlay
import com.pelmelor.eminenglish.ui.components.GameShell
import com.pelmelor.eminenglish.ui.theme.WLColors

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import kotlin.math.max

@Composable
fun MatchGameScreen(
    unit: WordUnit,
    gradeName: String,
    wrongStore: WrongWordStore,
    onBack: () -> Unit
) {
    // The deck is dealt once and kept across recompositions; only restart deals a new one.
    var tiles by remember { mutableStateOf(buildMatchTiles(unit)) }
    var selectedId by remember { mutableStateOf<String?>(null) }
    var combo by remember { mutableIntStateOf(0) }
    var score by remember { mutableIntStateOf(0) }
    var mistakes by remember { mutableIntStateOf(0) }
    var elapsed by remember { mutableIntStateOf(0) }
    var finished by remember { mutableStateOf(false) }
    // Ids of the pair just matched, kept for 350 ms and passed to tiles as popping.
    var lastMatchIds by remember { mutableStateOf<Set<String>>(emptySet()) }

    val scope = rememberCoroutineScope()
    // Kept so that restart, finish and dispose can cancel the running loop; without cancelling, a
    // restart would leave two loops adding to elapsed.
    var timerJob by remember { mutableStateOf<Job?>(null) }

    fun startTimer() {
        timerJob?.cancel()
        timerJob = scope.launch {
            while (isActive) {
                delay(1000)
                // The finished check stops the count even if the loop runs on briefly.
                if (!finished) elapsed += 1
            }
        }
    }

    // Clears the selection before swapping the deck, so no stale id points at a tile that no
    // longer exists.
    fun restart() {
        score = 0; combo = 0; mistakes = 0; elapsed = 0; finished = false
        selectedId = null; lastMatchIds = emptySet()
        tiles = buildMatchTiles(unit)
        startTimer()
    }

    // Time bonus: 300 minus 5 per second, floored at 0. At 20 seconds it adds 200, and at 60
    // seconds or later it adds nothing.
    fun finish() {
        finished = true
        timerJob?.cancel()
        // 时间奖励：越快得分越高
        score += max(0, 300 - elapsed * 5)
    }

    // The first tap selects a tile, tapping it again deselects it, and a tap on a different tile
    // judges the pair. Matched tiles and taps after the end are ignored.
    fun tap(tile: GameTile) {
        if (tile.isMatched || finished) return
        // 取消选择
        if (selectedId == tile.id) {
            selectedId = null
            return
        }
        val firstId = selectedId
        if (firstId == null) {
            selectedId = tile.id
            return
        }
        // selectedId was always taken from a tile in the current list, so this lookup finds it.
        val first = tiles.first { it.id == firstId }
        val second = tile
        // A pair needs the same word id and opposite languages, one English tile and one Chinese
        // tile.
        val isPair = first.kind.wordId == second.kind.wordId && first.kind.isEnglish != second.kind.isEnglish
        if (isPair) {
            combo += 1
            // Combo raises the reward. Three matches in a row score 120, 140 and 160.
            score += 100 + combo * 20
            lastMatchIds = setOf(first.id, second.id)
            // A new list is assigned rather than changed in place, so Compose sees the change.
            tiles = tiles.map { if (it.id == first.id || it.id == second.id) it.copy(isMatched = true) else it }
            scope.launch {
                delay(350)
                lastMatchIds = emptySet()
            }
            // tiles already holds this pair as matched, so the check includes it.
            if (tiles.all { it.isMatched }) finish()
        } else {
            mistakes += 1
            combo = 0
            // A mistake costs 30 and resets the combo, and the score never drops below 0.
            score = max(0, score - 30)
            // The word of the first selected tile is the one recorded as wrong; if no word has
            // that id, nothing is recorded.
            unit.words.firstOrNull { it.id == first.kind.wordId }?.let {
                wrongStore.record(it, unit.title, gradeName, GameMode.MATCH)
            }
        }
        // Both outcomes clear the selection, so the next tap starts a new pair.
        selectedId = null
    }

    // Starts the timer when the screen enters composition and cancels it when the screen leaves.
    DisposableEffect(Unit) {
        startTimer()
        onDispose { timerJob?.cancel() }
    }

    Box(Modifier.fillMaxSize()) {
        // Progress counts pairs. For example, 4 matched tiles out of 12 shows "2/6".
        GameShell(
            gradeName = gradeName,
            unitTitle = unit.title,
            modeTitle = GameMode.MATCH.title,
            score = score,
            progressText = "${tiles.count { it.isMatched } / 2}/${tiles.size / 2}",
            timeText = GameEngine.formatTime(elapsed),
            content = {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    contentPadding = PaddingValues(bottom = 8.dp)
                ) {
                    // Keying by tile id keeps each grid item tied to its tile when the list is
                    // replaced.
                    items(tiles, key = { it.id }) { tile ->
                        val selected = selectedId == tile.id
                        val popping = tile.id in lastMatchIds
                        MatchTile(
                            tile = tile,
                            selected = selected,
                            popping = popping,
                            onClick = { tap(tile) }
                        )
                    }
                }
                Text(
                    text = "点击两个卡片配对：英文 ↔ 中文",
                    color = WLColors.secondary,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        )
        // Drawn after the shell inside the same Box, so the overlay sits on top of the board.
        if (finished) {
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

@Composable
private fun MatchTile(
    tile: GameTile,
    selected: Boolean,
    popping: Boolean,
    onClick: () -> Unit
) {
    // A matched tile leaves an empty box of the same height, so the other tiles keep their grid
    // positions.
    if (tile.isMatched) {
        // 占位
        Box(Modifier.height(88.dp).fillMaxWidth())
        return
    }
    // Colours follow the tile's language.
    val bg = if (tile.kind.isEnglish) WLColors.enCard else WLColors.zhCard
    val fg = if (tile.kind.isEnglish) WLColors.indigoDeep else WLColors.dark

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(88.dp)
            .shadow(if (selected) 10.dp else 4.dp, RoundedCornerShape(16.dp))
            .clip(RoundedCornerShape(16.dp))
            .background(bg)
            .border(
                width = if (selected) 3.dp else 1.dp,
                color = if (selected) WLColors.brandStart else Color.Black.copy(alpha = 0.06f),
                shape = RoundedCornerShape(16.dp)
            )
            .clickable(onClick = onClick)
            .padding(10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = tile.kind.label,
            color = fg,
            fontSize = if (tile.kind.isEnglish) 16.sp else 14.sp,
            fontWeight = if (tile.kind.isEnglish) FontWeight.Bold else FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 3
        )
    }
}

/**
 * Picks at most six random words, giving up to 12 tiles, which fill four rows of the three-column
 * grid. A unit with 4 words gives 8 tiles.
 */
private fun buildMatchTiles(unit: WordUnit): List<GameTile> {
    val picked = unit.words.shuffled().take(minOf(6, unit.words.size))
    val tiles = mutableListOf<GameTile>()
    picked.forEach {
        tiles += GameTile(kind = TileKind.English(it))
        tiles += GameTile(kind = TileKind.Chinese(it))
    }
    // Shuffling again separates each word's two tiles.
    return tiles.shuffled()
}
