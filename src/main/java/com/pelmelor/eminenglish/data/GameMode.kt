/*
 * Enumerates the game modes, each with a string id, a Chinese title and subtitle, and a Long tint.
 */
package com.pelmelor.eminenglish.data

enum class GameMode(
    val id: String,
    val title: String,
    val subtitle: String,
    val tint: Long,
) {
    MATCH("match", "连连看", "点击英文与中文配对消除", 0xFF667EEA),
    QUIZ_MEANING("quizMeaning", "看义选词", "看中文释义，选出正确英文", 0xFFF59E0B),
    QUIZ_WORD("quizWord", "看词选义", "看英文单词，选出正确中文", 0xFF10B981),
    SPELLING("spelling", "拼写闯关", "看中文提示，拼写英文单词", 0xFFEF4444),
    LISTEN("listen", "听音选词", "听读音，选出对应单词", 0xFF8B5CF6),
    MEMORY("memory", "翻牌记忆", "翻牌找到英中配对", 0xFFEC4899),
    // 语境词汇练——看例句，选出符合语境的单词
    CONTEXT("context", "语境词汇练", "看句子，选出符合语境的单词", 0xFF0EA5E9),
    REVIEW("review", "错题复习", "复习之前做错的词汇", 0xFF6366F1);

    companion object {
        /**
         * Lists every mode except REVIEW, in declaration order.
         */
        val practiceModes: List<GameMode> = listOf(MATCH, QUIZ_MEANING, QUIZ_WORD, SPELLING, LISTEN, MEMORY, CONTEXT)
    }
}
