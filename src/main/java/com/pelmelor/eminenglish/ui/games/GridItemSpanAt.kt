/*
 * Adapts a per-card span function to the index-based form that lazy grid span callbacks take,
 * passing the span scope straight through and looking the card up in items.
 */
package com.pelmelor.eminenglish.ui.games

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.pelmelor.eminenglish.data.MemoryCard

class GridItemSpanAt(
    private val span: (LazyGridItemSpanScope, MemoryCard) -> GridItemSpan,
    private val items: List<MemoryCard>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan = span(scope, items[index])
}
