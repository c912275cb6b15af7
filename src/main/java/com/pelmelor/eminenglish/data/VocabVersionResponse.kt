package com.pelmelor.eminenglish.data

import kotlinx.serialization.Serializable

/**
 * Server-side vocab bank version.
 */
@Serializable
data class VocabVersionResponse(
    val version: Int,
    val updatedAt: String? = null,
)
