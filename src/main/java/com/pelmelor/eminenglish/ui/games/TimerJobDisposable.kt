/*
 * Stops the stored timer coroutine when its Compose effect leaves composition.
 */
package com.pelmelor.eminenglish.ui.games

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class TimerJobDisposable(
    private val timerJob: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Reads the job current at disposal; a null value cancels nothing.
        timerJob.value?.cancel()
    }
}
