/*
 * Maps a grid index to a key by applying key to the card at that index.
 */
package com.pelmelor.eminenglish.ui.games

import com.pelmelor.eminenglish.data.MemoryCard

class GridItemKey(
    private val key: (MemoryCard) -> Any?,
    private val items: List<MemoryCard>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
