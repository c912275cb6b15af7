/*
 * Draws a grade picker inside a lazy list item: a title, then the given grades in list order as a
 * grid of three fixed columns. Each cell is a rounded tab whose colours show whether it is the
 * selected grade. Selection is held by the caller; this code only reports taps through onSelect
 * and redraws from selectedGrade.
 */
package com.pelmelor.eminenglish.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelmelor.eminenglish.data.WordGrade
import com.pelmelor.eminenglish.ui.theme.WLColors

/**
 * Lays the grades out three per row; tapping a cell passes that grade to onSelect, and tapping it
 * again keeps it selected.
 */
@Composable
fun LazyItemScope.GradeTabs(
    filtered: List<WordGrade>,
    selectedGrade: WordGrade?,
    onSelect: (WordGrade) -> Unit,
) {
    Text("选择年级", color = Color.White.copy(alpha = 0.95f), fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(10.dp))
    // spacedBy puts 10 dp between rows, matching the 10 dp between cells in a row.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        // Seven grades give rows of 3, 3 and 1. An empty list draws only the title and no rows.
        filtered.chunked(3).forEach { rowItems ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Selection compares ids, not instances, so a grade re-created by a vocabulary
                // sync still shows as selected. A null selectedGrade highlights no cell.
                rowItems.forEach { grade ->
                    val selected = selectedGrade?.id == grade.id
                    // Each cell takes weight 1 of three, so cells stay one third wide.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(14.dp))
                            .background(if (selected) Color.White else Color.White.copy(alpha = 0.18f))
                            .clickable { onSelect(grade) }
                            .padding(vertical = 14.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A selected cell shows purple text on a white fill; the others show white
                        // text on a translucent white fill.
                        Text(
                            grade.name,
                            color = if (selected) WLColors.purple else Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                // Fill a short last row with empty cells so every cell keeps the same width
                repeat(3 - rowItems.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
