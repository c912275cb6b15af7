/*
 * Serializable grade record that pairs an id and name with its list of word units.
 */
package com.pelmelor.eminenglish.data

import kotlinx.serialization.Serializable

@Serializable
data class WordGrade(
    val id: String,
    val name: String,
    val units: List<WordUnit>
)
