/*
 * Wraps a WordItem as either its English or its Chinese side. Both subclasses share the word's id
 * as wordId, while label returns that side's text.
 */
package com.pelmelor.eminenglish.data

sealed class TileKind {
    abstract val word: WordItem
    abstract val isEnglish: Boolean
    val wordId: String get() = word.id
    val label: String get() = if (isEnglish) word.english else word.chinese

    data class Chinese(override val word: WordItem) : TileKind() { override val isEnglish = false }
    data class English(override val word: WordItem) : TileKind() { override val isEnglish = true }
}
