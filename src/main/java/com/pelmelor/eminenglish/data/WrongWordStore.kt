/*
 * Keeps missed words as a StateFlow list mirrored to a JSON file. Records are loaded once at
 * construction. Every change replaces the whole list and rewrites the whole file on the calling
 * thread.
 */
package com.pelmelor.eminenglish.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import java.io.File
import java.util.UUID

/**
 * The words missed in the games, one record a word, kept as JSON in the app's files.
 */
class WrongWordStore private constructor(context: Context) {

    private val file = File(context.filesDir, "wrong_words.json")

    private val _records = MutableStateFlow<List<WrongWordRecord>>(
        if (file.exists()) ApiClient.json.decodeFromString(file.readText()) else emptyList()
    )
    val records: StateFlow<List<WrongWordRecord>> = _records

    /** Keeps a miss of [word]; a later miss of the same word replaces its record. */
    fun record(word: WordItem, unitTitle: String, gradeName: String, mode: GameMode) {
        val record = WrongWordRecord(
            id = UUID.randomUUID().toString(),
            wordId = word.id,
            english = word.english,
            chinese = word.chinese,
            unitTitle = unitTitle,
            gradeName = gradeName,
            mode = mode.id,
            addedAt = System.currentTimeMillis(),
        )
        // Dropping the old record and appending the new one keeps one record per wordId, ordered
        // from oldest miss to newest. Missing word A, then B, then A again gives [B, A].
        save(_records.value.filter { it.wordId != word.id } + record)
    }

    /**
     * An unknown id leaves the list unchanged but still rewrites the file.
     */
    fun remove(wordId: String) = save(_records.value.filter { it.wordId != wordId })

    private fun save(records: List<WrongWordRecord>) {
        _records.value = records
        file.writeText(ApiClient.json.encodeToString(records))
    }

    companion object {
        @Volatile private var instance: WrongWordStore? = null

        fun get(context: Context): WrongWordStore = instance ?: synchronized(this) {
            instance ?: WrongWordStore(context.applicationContext).also { instance = it }
        }
    }
}
