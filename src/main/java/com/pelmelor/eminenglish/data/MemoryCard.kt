package com.pelmelor.eminenglish.data

import java.util.UUID

/** One face-up/face-down card in the memory game. */
data class MemoryCard(
    val id: String = UUID.randomUUID().toString(),
    val label: String,
    val wordId: String,
    val isEnglish: Boolean,
    val isFaceUp: Boolean = false,
    val isMatched: Boolean = false
)
