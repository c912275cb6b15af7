package com.pelmelor.eminenglish

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.pelmelor.eminenglish.data.GameMode
import com.pelmelor.eminenglish.data.WordItem
import org.junit.Test

/**
 * Seeds the app's wrong-word store directly before launch, then checks that the review removes
 * only words answered right and that an empty store shows the empty state.
 */
class ReviewTest : AppTest() {
    /**
     * The id "g3u1-<word>" and the unit and grade names are the values the store is given to keep
     * for the record.
     */
    private fun miss(en: String) = ApplicationProvider.getApplicationContext<PelmeLorApp>().wrongWordStore
        .record(WordItem("g3u1-$en", en, animals.getValue(en)), "Unit 1 Animals", "三年级", GameMode.MATCH)

    @Test
    fun aRightAnswerTakesTheWordOffTheList() {
        miss("cat")
        miss("dog")
        launch()
        tap("错题复习")
        waitFor("请先登录后继续练习")
        logIn("mia", "secret1", register = true)
        waitFor("1/2", substring = true)
        // Question order is random, so the words are split by whose Chinese prompt is on screen
        // first.
        val (first, other) = listOf("cat", "dog").partition { compose.onAllNodesWithText(animals.getValue(it)).fetchSemanticsNodes().isNotEmpty() }
        tap(first.single())
        pause()
        // On the second question, this clicks the first clickable node that is not the right
        // answer, which is a miss. That word stays on the list, so home shows one word left.
        compose.onAllNodes(hasClickAction() and !hasText(other.single()))[0].performClick()
        pause()
        waitFor("复习完成！")
        tap("返回")
        waitFor("共 1 个待复习词汇")
    }

    @Test
    fun noRecordsShowTheEmptyState() {
        launch()
        register()
        tap("错题复习")
        waitFor("暂无错题")
        tap("返回")
        waitFor("做错的词会自动收录")
    }
}
