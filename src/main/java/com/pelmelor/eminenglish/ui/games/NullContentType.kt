/*
 * Returns null as the content type for every card, whatever its fields.
 */
package com.pelmelor.eminenglish.ui.games

import com.pelmelor.eminenglish.data.MemoryCard

object NullContentType : (MemoryCard) -> Any? {
    override fun invoke(card: MemoryCard): Any? = null
}
