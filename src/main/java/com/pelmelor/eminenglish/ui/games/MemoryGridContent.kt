package com.pelmelor.eminenglish.ui.games

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import com.pelmelor.eminenglish.data.MemoryCard
import com.pelmelor.eminenglish.data.WordUnit
import com.pelmelor.eminenglish.data.WrongWordStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Fills the memory grid from the card list as it is when the grid content runs.
 */
internal class MemoryGridContent(
    val `$cards`: MutableState<List<MemoryCard>>,
    val `$unit`: WordUnit,
    val `$scope`: CoroutineScope,
    val `$locked`: MutableState<Boolean>,
    val `$finished`: MutableState<Boolean>,
    val `$flippedIds`: MutableState<List<String>>,
    val `$score`: MutableIntState,
    val `$timerJob`: MutableState<Job?>,
    val `$elapsed`: MutableIntState,
    val `$mistakes`: MutableIntState,
    val `$wrongStore`: WrongWordStore,
    val `$gradeName`: String
) : Function1<LazyGridScope, Unit> {
    override fun invoke(`$this$LazyVerticalGrid`: LazyGridScope) {
        // Takes the list once so that the count, keys, content types and cell lambda all index the
        // same list. Separate reads could disagree in size after an update.
        val items: List<MemoryCard> = `$cards`.value
        val key: Function1<MemoryCard, Any?> = MemoryCardIdKey
        val contentType: Function1<MemoryCard, Any?> = NullContentType
        `$this$LazyVerticalGrid`.items(
            items.size,
            if (key != null) GridItemKey(key, items) as (Int) -> Any else null,
            null,
            GridItemContentType(contentType, items),
            composableLambdaInstance(
                699646206,
                true,
                MemoryCardGridItem(
                    items,
                    `$unit`,
                    `$scope`,
                    `$locked`,
                    `$finished`,
                    `$cards`,
                    `$flippedIds`,
                    `$score`,
                    `$timerJob`,
                    `$elapsed`,
                    `$mistakes`,
                    `$wrongStore`,
                    `$gradeName`
                )
            ) as @Composable LazyGridItemScope.(Int) -> Unit
        )
    }
}
