/*
 * Supplies each card's id as its key for grid item lookups.
 */
package com.pelmelor.eminenglish.ui.games

import com.pelmelor.eminenglish.data.MemoryCard

internal object MemoryCardIdKey : (MemoryCard) -> Any? {
    override fun invoke(card: MemoryCard): Any? = card.id
}
