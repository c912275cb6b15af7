/*
 * Stateless helpers for scoring and building quiz rounds. stars grades a finished round from its
 * mistake count and elapsed seconds, and formatTime renders those seconds as mm:ss.
 * makeQuizQuestions samples question words and draws distractors from an optional pool. For each
 * GameMode it builds a QuizQuestion with a prompt, up to four shuffled options and the correct
 * answer, using contextPrompt for CONTEXT prompts.
 */
package com.pelmelor.eminenglish.data

object GameEngine {
    /**
     * Three stars need no mistakes within 60 seconds; otherwise up to two mistakes earns two, so
     * (0, 61) gives 2 and (3, 10) gives 1.
     */
    fun stars(mistakes: Int, elapsed: Int): Int =
        if (mistakes == 0 && elapsed <= 60) 3 else if (mistakes <= 2) 2 else 1

    /**
     * Minutes are not capped at 59, so 125 gives "02:05" and 6000 gives "100:00".
     */
    fun formatTime(elapsed: Int): String =
        "%02d:%02d".format(elapsed / 60, elapsed % 60)

    /**
     * 为"语境词汇练"生成题干。
     * 若例句中含有占位符 "___" 则直接用例句作为题干；
     * 否则退化为中文释义填空。
     */
    fun contextPrompt(word: WordItem): String {
        val s = word.sentence
        return if (s != null && s.contains("___")) s
        else "The word for「${word.chinese}」is ___."
    }

    fun makeQuizQuestions(
        words: List<WordItem>,
        mode: GameMode,
        count: Int? = null,
        pool: List<WordItem>? = null,
    ): List<QuizQuestion> {
        // An empty words list yields no questions even when pool has entries.
        if (words.isEmpty()) return emptyList()
        val source = pool ?: words
        // Without a count, at most eight questions are made, and take never exceeds the list, so
        // count 20 with 5 words gives 5 questions.
        val n = count ?: minOf(8, words.size)
        val questionWords = words.shuffled().take(n)
        return questionWords.map { word ->
            val others = source.filter { it.id != word.id }.shuffled()
            when (mode) {
                GameMode.QUIZ_MEANING, GameMode.LISTEN -> {
                    val options = buildList<String> {
                        add(word.english)
                        addAll(others.take(3).map { it.english })
                        // Padding with the answer and then calling distinct leaves fewer than four
                        // options when there are under three other words, so one other word gives
                        // a two-option question.
                        while (size < 4) add(word.english)
                    }.distinct().shuffled().toMutableList()
                    while (options.size < 4 && others.getOrNull(options.size - 1) != null) {
                        options.add(others[options.size - 1].english)
                    }
                    QuizQuestion(
                        word = word,
                        prompt = if (mode == GameMode.LISTEN) "听读音，选择对应单词" else word.chinese,
                        options = options.take(4).shuffled(),
                        correctAnswer = word.english,
                    )
                }
                GameMode.QUIZ_WORD -> {
                    val options = buildList<String> {
                        add(word.chinese)
                        addAll(others.take(3).map { it.chinese })
                        while (size < 4 && others.getOrNull(size - 1) != null) {
                            add(others.getOrNull(size - 1)?.chinese ?: break)
                        }
                    }.distinct().take(4).shuffled()
                    QuizQuestion(
                        word = word,
                        prompt = word.english,
                        options = options,
                        correctAnswer = word.chinese,
                    )
                }
                GameMode.CONTEXT -> {
                    // 看例句，选出符合语境的单词。
                    // prompt 用例句（无则用中文释义填空）；选项为英文单词，答案是目标单词英文。
                    val options = buildList<String> {
                        add(word.english)
                        addAll(others.take(3).map { it.english })
                        while (size < 4 && others.getOrNull(size - 1) != null) {
                            add(others.getOrNull(size - 1)?.english ?: break)
                        }
                    }.distinct().take(4).shuffled()
                    QuizQuestion(
                        word = word,
                        prompt = contextPrompt(word),
                        options = options,
                        correctAnswer = word.english,
                    )
                }
                else -> {
                    // Covers MATCH, SPELLING, MEMORY and REVIEW with a Chinese prompt and up to
                    // four English options.
                    val options = (listOf(word.english) + others.take(3).map { it.english })
                        .distinct().take(4).shuffled()
                    QuizQuestion(
                        word = word,
                        prompt = word.chinese,
                        options = options,
                        correctAnswer = word.english,
                    )
                }
            }
        }
    }
}
