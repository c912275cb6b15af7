/*
 * Vocabulary metadata whose fields all default to null, so any may be missing when decoded.
 */
package com.pelmelor.eminenglish.data

import kotlinx.serialization.Serializable

@Serializable
data class VocabularyMeta(
    val edition: String? = null,
    val note: String? = null,
    val version: Int? = null,
    val updatedAt: String? = null
)
