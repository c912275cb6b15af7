/*
 * Shows one unit as a full-width white card with a shadow, title and word count on the left, a
 * grid icon on the right, and the whole card as the tap target. The caller gets only the unit's id
 * back. The tile has no state of its own and redraws only from unit; an empty word list shows 0 in
 * the count.
 */
package com.pelmelor.eminenglish.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelmelor.eminenglish.data.WordUnit
import com.pelmelor.eminenglish.ui.theme.WLColors

// Renders one unit card of a grade in the home screen's lazy list; a tap passes the unit's id.
@Composable
fun UnitTile(unit: WordUnit, onClick: (String) -> Unit) {
    // Modifier order matters: shadow precedes clip so it isn't clipped away, clip precedes
    // background so the fill is rounded, and clickable precedes padding so the padded area
    // also responds.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(8.dp, RoundedCornerShape(18.dp))
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .clickable { onClick(unit.id) }
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) takes all width left after the icon, keeping the icon at the right edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title may wrap, since there is no line limit or ellipsis.
            Text(unit.title, color = WLColors.textPrimary, fontWeight = FontWeight.Bold)
            // The word count comes from the unit's list; the game-mode count is fixed text.
            Text("${unit.words.size} 个词汇 · 7 种游戏模式", color = WLColors.secondary, fontSize = 12.sp)
        }
        // A null content description leaves the icon out of accessibility; the Row's clickable
        // already covers the whole card.
        Icon(Icons.Default.Apps, null, tint = WLColors.brandStart)
    }
}
