package com.pelmelor.eminenglish.data

import java.util.UUID

/** One multiple-choice question with a single correct answer. */
data class QuizQuestion(
    val id: String = UUID.randomUUID().toString(),
    val word: WordItem,
    val prompt: String,
    val options: List<String>,
    val correctAnswer: String
)
