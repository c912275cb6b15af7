package com.pelmelor.eminenglish.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Unit tests for GameEngine's pure functions: star rating, time formatting, quiz building per
 * mode, and context prompts. A fixed six-word list is used, where each word's id is its English
 * and only "cat" has an example sentence.
 */
class GameEngineTest {
    private val words = listOf("cat" to "猫", "dog" to "狗", "bird" to "鸟", "fish" to "鱼", "duck" to "鸭子", "panda" to "熊猫")
        .map { (en, zh) -> WordItem(en, en, zh, if (en == "cat") "The ___ says meow." else null) }

    @Test
    fun starsNeedNoMistakesWithinAMinuteForThree() {
        assertEquals(3, GameEngine.stars(0, 60))
        // One second over a minute costs a star even with no mistakes.
        assertEquals(2, GameEngine.stars(0, 61))
        assertEquals(2, GameEngine.stars(2, 10))
        // Two mistakes still give two stars; three drop to one.
        assertEquals(1, GameEngine.stars(3, 10))
    }

    @Test
    fun formatTimePadsAndDoesNotCapMinutes() {
        assertEquals("00:00", GameEngine.formatTime(0))
        assertEquals("02:05", GameEngine.formatTime(125))
        // Minutes are not wrapped into hours: 6000 seconds is 100:00.
        assertEquals("100:00", GameEngine.formatTime(6000))
    }

    @Test
    fun quizOptionsAreFourDistinctWithTheAnswerInTheRightLanguage() {
        for (mode in listOf(GameMode.QUIZ_MEANING, GameMode.QUIZ_WORD, GameMode.LISTEN, GameMode.CONTEXT, GameMode.REVIEW)) {
            val questions = GameEngine.makeQuizQuestions(words, mode)
            assertEquals(6, questions.size)
            questions.forEach { q ->
                assertEquals(4, q.options.toSet().size)
                assertTrue(q.correctAnswer in q.options)
                // Only QUIZ_WORD asks for the Chinese meaning; every other mode, review included,
                // expects the English word.
                val expected = if (mode == GameMode.QUIZ_WORD) q.word.chinese else q.word.english
                assertEquals(expected, q.correctAnswer)
            }
        }
    }

    @Test
    fun fewerWordsGiveFewerOptionsAndAPoolFillsThem() {
        val two = words.take(2)
        // Options never exceed the number of available words, so two words give two options.
        GameEngine.makeQuizQuestions(two, GameMode.QUIZ_MEANING).forEach { assertEquals(2, it.options.size) }
        GameEngine.makeQuizQuestions(two, GameMode.QUIZ_WORD).forEach { assertEquals(2, it.options.size) }
        // A single review word takes its three distractors from the pool.
        val review = GameEngine.makeQuizQuestions(words.take(1), GameMode.REVIEW, pool = words)
        assertEquals(4, review.single().options.toSet().size)
        assertEquals(3, GameEngine.makeQuizQuestions(words, GameMode.QUIZ_MEANING, count = 3).size)
        assertTrue(GameEngine.makeQuizQuestions(emptyList(), GameMode.QUIZ_MEANING).isEmpty())
    }

    @Test
    fun contextPromptUsesTheSentenceOnlyWithABlank() {
        assertEquals("The ___ says meow.", GameEngine.contextPrompt(words[0]))
        // A word without a sentence falls back to a prompt built from its Chinese meaning.
        assertEquals("The word for「狗」is ___.", GameEngine.contextPrompt(words[1]))
    }
}
