/*
 * Shows a unit's game modes as a two-column grid of cards below a gradient header with a back
 * arrow, the grade name, the unit title and the word count. The auth store's token and user flows
 * are collected into one logged-in flag, which sets each card's locked look and text. A tap on the
 * back arrow calls onBack. A tap on a card calls onSelectMode with that card's mode.
 */
package com.pelmelor.eminenglish.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Hearing
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Style
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelmelor.eminenglish.data.AuthStore
import com.pelmelor.eminenglish.data.GameMode
import com.pelmelor.eminenglish.data.WordGrade
import com.pelmelor.eminenglish.data.WordUnit
import com.pelmelor.eminenglish.ui.theme.WLColors

/**
 * Mode selection for a unit — picks which game to launch.
 * Visitors can browse but need to log in to start practicing.
 */
@Composable
fun UnitHubScreen(
    grade: WordGrade,
    unit: WordUnit,
    authStore: AuthStore,
    onBack: () -> Unit,
    onSelectMode: (GameMode) -> Unit,
) {
    // collectAsState recomposes the screen whenever either flow emits, so the cards lock or unlock
    // at once on login or logout.
    val token by authStore.token.collectAsState()
    val user by authStore.user.collectAsState()
    // Counts as logged in only when both values are present; a token with no user still shows the
    // locked cards.
    val loggedIn = token != null && user != null

    // The gradient is drawn before statusBarsPadding, so it fills the area under the status bar
    // while the content starts below it.
    Column(
        Modifier
            .fillMaxSize()
            .background(Brush.linearGradient(listOf(WLColors.brandStart, WLColors.brandEnd)))
            .statusBarsPadding()
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
                tint = Color.White,
                modifier = Modifier.size(28.dp).clickable(onClick = onBack),
            )
            Text("选择模式",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 8.dp))
        }

        Column(Modifier.padding(horizontal = 20.dp)) {
            Text(grade.name,
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold)
            Text(unit.title,
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Black)
            // Only this hint line changes with login state; the word count comes from
            // unit.words.size in both branches.
            Text(
                if (loggedIn) "${unit.words.size} 个词汇 · 选择游戏模式"
                else "${unit.words.size} 个词汇 · 登录后开始练习",
                color = Color.White.copy(alpha = 0.88f),
                fontSize = 14.sp,
            )
            Spacer(Modifier.height(16.dp))
        }

        // Each card gets half the width left after padding and the gap: on a 412dp-wide screen,
        // (412 − 2×20 − 12) / 2 = 180dp per card.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Cards follow the order of GameMode.practiceModes, filling left then right on each
            // row.
            items(GameMode.practiceModes) { mode ->
                ModeCard(
                    mode = mode,
                    locked = !loggedIn,
                    onClick = { onSelectMode(mode) },
                )
            }
        }
    }
}

@Composable
private fun ModeCard(mode: GameMode, locked: Boolean, onClick: () -> Unit) {
    // Modifier order matters here. The shadow comes before clip so it is not cut away. Clip comes
    // before background so the white fill gets rounded corners. Clickable comes before padding so
    // the whole card, padding included, responds to taps.
    Column(
        Modifier
            .fillMaxWidth()
            .height(140.dp)
            .shadow(6.dp, RoundedCornerShape(18.dp))
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // SpaceBetween keeps the mode icon on the left and, when present, the lock icon on the
        // right.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Icon(modeIcon(mode), contentDescription = null, tint = Color(mode.tint))
            // Being locked only adds this icon and swaps the subtitle; the card stays clickable
            // and still passes its mode to onSelectMode.
            if (locked) {
                Icon(
                    Icons.Filled.Lock,
                    contentDescription = null,
                    tint = WLColors.muted,
                    modifier = Modifier.size(14.dp),
                )
            }
        }
        Text(mode.title, fontWeight = FontWeight.Bold, color = WLColors.textPrimary)
        // maxLines = 2 keeps long subtitles from overflowing the fixed 140dp card height.
        Text(
            if (locked) "登录后即可开始" else mode.subtitle,
            fontSize = 12.sp,
            color = WLColors.secondary,
            maxLines = 2,
        )
    }
}

/**
 * The when has no else branch, so a new GameMode constant will not compile until it gets an icon
 * here; CONTEXT and REVIEW share the same icon.
 */
private fun modeIcon(mode: GameMode) = when (mode) {
    GameMode.MATCH -> Icons.Filled.Link
    GameMode.QUIZ_MEANING -> Icons.Filled.Translate
    GameMode.QUIZ_WORD -> Icons.Filled.TextFields
    GameMode.SPELLING -> Icons.Filled.Keyboard
    GameMode.LISTEN -> Icons.Filled.Hearing
    GameMode.MEMORY -> Icons.Filled.Style
    GameMode.CONTEXT -> Icons.Filled.Extension
    GameMode.REVIEW -> Icons.Filled.Extension
}
