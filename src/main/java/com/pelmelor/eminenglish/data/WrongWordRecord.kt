/*
 * Serializable flat record with its own id apart from wordId, copying the word's English and
 * Chinese text, unit title and grade name beside mode and addedAt.
 */
package com.pelmelor.eminenglish.data

import kotlinx.serialization.Serializable

@Serializable
data class WrongWordRecord(
    val id: String,
    val wordId: String,
    val english: String,
    val chinese: String,
    val unitTitle: String,
    val gradeName: String,
    val mode: String,
    val addedAt: Long
)
