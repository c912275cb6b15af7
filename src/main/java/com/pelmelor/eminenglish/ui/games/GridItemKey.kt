package com.pelmelor.eminenglish.ui.games

import com.pelmelor.eminenglish.data.MemoryCard

/**
 * Adapts a per-card key to the grid's index lookup. The index must be within items.
 */
class GridItemKey(
    private val key: Function1<MemoryCard, Any?>,
    private val items: List<MemoryCard>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = this.key.invoke(this.items[index])
}
