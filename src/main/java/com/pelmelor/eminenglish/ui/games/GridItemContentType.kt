/*
 * Adapts a per-card content-type function into an index lookup over a fixed card list.
 */
package com.pelmelor.eminenglish.ui.games

import com.pelmelor.eminenglish.data.MemoryCard

class GridItemContentType(
    private val contentType: (MemoryCard) -> Any?,
    private val items: List<MemoryCard>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
