/*
 * Packages one answer option with the review quiz's shared state holders into a no-argument
 * callback, so each option button gets its own handler. Invoking it hands all of them to
 * reviewGameChoose, with the option last. The state lives in the passed holders, so any change is
 * visible wherever those same holders are read.
 */
package com.pelmelor.eminenglish.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.pelmelor.eminenglish.data.QuizQuestion
import com.pelmelor.eminenglish.data.WrongWordStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class ReviewChooseAction(
    private val opt: String,
    private val wrongStore: WrongWordStore,
    private val scope: CoroutineScope,
    private val showFeedback: MutableState<Boolean>,
    private val finished: MutableState<Boolean>,
    private val questions: MutableState<List<QuizQuestion>>,
    private val index: MutableIntState,
    private val selected: MutableState<String>,
    private val score: MutableIntState,
    private val mistakes: MutableIntState,
    private val timerJob: MutableState<Job?>
) : () -> Unit {
    override fun invoke() {
        reviewGameChoose(
            wrongStore,
            scope,
            showFeedback,
            finished,
            questions,
            index,
            selected,
            score,
            mistakes,
            timerJob,
            opt
        )
    }
}
