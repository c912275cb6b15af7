/*
 * Serializable unit that pairs an id and title with its list of word items.
 */
package com.pelmelor.eminenglish.data

import kotlinx.serialization.Serializable

@Serializable
data class WordUnit(
    val id: String,
    val title: String,
    val words: List<WordItem>
)
