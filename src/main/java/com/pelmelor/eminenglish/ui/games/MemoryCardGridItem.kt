package com.pelmelor.eminenglish.ui.games

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.pelmelor.eminenglish.data.MemoryCard
import com.pelmelor.eminenglish.data.WordUnit
import com.pelmelor.eminenglish.data.WrongWordStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Renders one grid cell. It looks up the card by index and wires its tap to the shared game state.
 */
class MemoryCardGridItem(
    val `$items`: List<MemoryCard>,
    val `$unit`: WordUnit,
    val `$scope`: CoroutineScope,
    val `$locked`: MutableState<Boolean>,
    val `$finished`: MutableState<Boolean>,
    val `$cards`: MutableState<List<MemoryCard>>,
    val `$flippedIds`: MutableState<List<String>>,
    val `$score`: MutableIntState,
    val `$timerJob`: MutableState<Job?>,
    val `$elapsed`: MutableIntState,
    val `$mistakes`: MutableIntState,
    val `$wrongStore`: WrongWordStore,
    val `$gradeName`: String
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        `$this$items`: LazyGridItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        sourceInformation(`$composer`, "C461@19441L22:LazyGridDsl.kt#7791vq")
        // Mark which arguments changed since the last composition, so an unchanged item can be skipped
        var dirty = `$changed`
        // If the caller left the scope's bits unset, ask the composer and record changed (4) or
        // same (2).
        if ((`$changed` and 0xe) == 0) {
            dirty = dirty or if (`$composer`.changed(`$this$items`)) 4 else 2
        }
        // Same for the index: changed (32) or same (16).
        if ((`$changed` and 0x70) == 0) {
            dirty = dirty or if (`$composer`.changed(index)) 32 else 16
        }
        // 146 is 2 + 16 + 128, the "same" marks. With nothing forcing a redraw and the composer
        // skipping, the previous output is kept.
        if ((dirty and 0x2db) == 146 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            // Start and end are both guarded by the same check, so they always pair.
            if (isTraceInProgress()) {
                traceEventStart(
                    699646206,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:461)"
                )
            }
            // Reads the list captured with the item count, not cards.value, so the index cannot
            // run past it after the cards change.
            val card: MemoryCard = this.`$items`.get(index) as MemoryCard
            val changed1 = dirty and 0xe
            `$composer`.startReplaceableGroup(-326881241)
            sourceInformation(`$composer`, "C*151@5657L34:MemoryGameScreen.kt#8w94lt")
            // A new tap action is built on each recomposition. It holds state holders, so a tap
            // always sees the live game state.
            MemoryGameScreenKt.MemoryCardView(
                card,
                MemoryCardTapAction(
                    card,
                    this.`$unit`,
                    this.`$scope`,
                    this.`$locked`,
                    this.`$finished`,
                    this.`$cards`,
                    this.`$flippedIds`,
                    this.`$score`,
                    this.`$timerJob`,
                    this.`$elapsed`,
                    this.`$mistakes`,
                    this.`$wrongStore`,
                    this.`$gradeName`
                ),
                `$composer`,
                changed1 shr 3 and 0xe
            )
            `$composer`.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
