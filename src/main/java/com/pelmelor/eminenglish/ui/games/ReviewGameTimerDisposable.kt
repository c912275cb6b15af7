/*
 * Cancels the review game's stored timer job, if there is one, when the disposable effect is
 * disposed.
 */
package com.pelmelor.eminenglish.ui.games

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class ReviewGameTimerDisposable(
    private val timerJob: MutableState<Job?>
) : DisposableEffectResult {
    override fun dispose() {
        timerJob.value?.cancel()
    }
}
