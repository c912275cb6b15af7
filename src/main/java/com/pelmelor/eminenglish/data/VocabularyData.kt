/*
 * Serializable root of vocabulary input: metadata may be absent, but the grades list is required.
 */
package com.pelmelor.eminenglish.data

import kotlinx.serialization.Serializable

@Serializable
data class VocabularyData(
    val meta: VocabularyMeta? = null,
    val grades: List<WordGrade>
)
