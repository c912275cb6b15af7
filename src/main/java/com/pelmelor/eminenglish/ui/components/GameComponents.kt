/*
 * Provides the shared building blocks of the game screens. GameShell frames a game with a gradient
 * header and a weighted content area, and GameResultOverlay covers it with a modal result card.
 * OptionButton colours a quiz answer by its state, and PrimaryButton is the full-width button used
 * by the result card and the login form. None of them holds state; each draws from its parameters
 * and reports taps through callbacks.
 */
package com.pelmelor.eminenglish.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelmelor.eminenglish.data.OptionState
import com.pelmelor.eminenglish.ui.theme.WLColors

/**
 * The frame of every game: a header with grade and unit, mode title, score, progress and time, and
 * the game's content below it. The content does not scroll, so a lazy grid may fill it.
 */
@Composable
fun GameShell(
    gradeName: String,
    unitTitle: String,
    modeTitle: String,
    score: Int,
    progressText: String,
    timeText: String,
    content: @Composable () -> Unit,
) {
    // With fillMaxSize and the header first, the header takes its natural height and the content
    // gets the rest.
    Column(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(WLColors.gameBgTop, WLColors.gameBgBottom)))
            .statusBarsPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Row(
            Modifier.fillMaxWidth().shadow(6.dp, RoundedCornerShape(18.dp)).clip(RoundedCornerShape(18.dp))
                .background(Brush.linearGradient(listOf(WLColors.brandStart, WLColors.brandEnd))).padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weighted left column takes the width the score column leaves, so long titles
            // wrap instead of pushing the score aside.
            Column(Modifier.weight(1f)) {
                Text("$gradeName · $unitTitle", color = Color.White.copy(alpha = .85f), fontSize = 12.sp)
                Text(modeTitle, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Black)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("得分 $score", color = Color.White, fontWeight = FontWeight.Bold)
                // Progress and time arrive as ready-made text, so each game chooses its own
                // format.
                Text("$progressText · $timeText", color = Color.White.copy(alpha = .85f), fontSize = 12.sp)
            }
        }
        // weight(1f) bounds the content to the screen height left below the header.
        Column(Modifier.fillMaxWidth().weight(1f)) { content() }
    }
}

/** The end of a round over the game: stars out of 3, score, and 再玩一次 / 返回. */
@Composable
fun GameResultOverlay(
    title: String,
    score: Int,
    detail: String,
    stars: Int,
    onReplay: () -> Unit,
    onBack: () -> Unit,
) {
    // clickable keeps taps from reaching the finished game below.
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = .45f)).clickable(onClick = {}).padding(28.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(Color.White).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(title, color = WLColors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Black)
            // stars must be in 0..3, since String.repeat throws on a negative count. A value of 2
            // draws two filled stars and one empty star.
            Text("★".repeat(stars) + "☆".repeat(3 - stars), color = WLColors.star, fontSize = 32.sp)
            Text("得分 $score", color = WLColors.indigoDark, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(detail, color = WLColors.secondary, fontSize = 13.sp, textAlign = TextAlign.Center)
            // Replay and back are left to the caller; the overlay keeps no round state.
            PrimaryButton("再玩一次", WLColors.indigo, onReplay)
            PrimaryButton("返回", WLColors.secondary, onBack)
        }
    }
}

/** One answer of a quiz, coloured by its [OptionState]. */
@Composable
fun OptionButton(text: String, state: OptionState, onClick: () -> Unit) {
    // Every state maps to a fill, a border and a text colour; Disabled reuses the game background
    // colours, so the answer blends with the screen.
    val (bg, border, fg) = when (state) {
        OptionState.Normal -> Triple(Color.White, WLColors.enCard, WLColors.textPrimary)
        OptionState.Correct -> Triple(WLColors.correctBg, WLColors.correctBorder, WLColors.correctText)
        OptionState.Wrong -> Triple(WLColors.wrongBg, WLColors.wrongBorder, WLColors.wrongText)
        OptionState.Disabled -> Triple(WLColors.gameBgTop, WLColors.gameBgBottom, WLColors.muted)
    }
    // The click stays active in every state. Whether a tap on a Correct, Wrong or Disabled option
    // does anything is up to onClick.
    Box(
        Modifier.fillMaxWidth().shadow(3.dp, RoundedCornerShape(16.dp)).clip(RoundedCornerShape(16.dp)).background(bg)
            .border(2.dp, border, RoundedCornerShape(16.dp)).clickable(onClick = onClick).padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = fg, fontSize = 17.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    }
}

/**
 * Fixed at 52 dp high and full width, with a white bold label on the given colour. The colour is
 * the only cue for a disabled look, since a tap always reaches onClick.
 */
@Composable
fun PrimaryButton(text: String, color: Color, onClick: () -> Unit) {
    Box(
        Modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(16.dp)).background(color).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
