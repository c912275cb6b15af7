/*
 * Serializable word entry with English and Chinese text; sentence defaults to null, so decoded
 * data may leave it out.
 */
package com.pelmelor.eminenglish.data

import kotlinx.serialization.Serializable

@Serializable
data class WordItem(
    val id: String,
    val english: String,
    val chinese: String,
    val sentence: String? = null
)
