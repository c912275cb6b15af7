/*
 * Binds one card and the memory game's shared state holders into a no-argument callback, so a tap
 * handler can be passed where a plain function is expected. Calling it forwards everything to
 * memoryGameTap with the card last. All state sits in the passed MutableState and MutableIntState
 * objects, so any change made there is seen by every other holder of them.
 */
package com.pelmelor.eminenglish.ui.games

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.pelmelor.eminenglish.data.MemoryCard
import com.pelmelor.eminenglish.data.WordUnit
import com.pelmelor.eminenglish.data.WrongWordStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class MemoryCardTapAction(
    private val card: MemoryCard,
    private val unit: WordUnit,
    private val scope: CoroutineScope,
    private val locked: MutableState<Boolean>,
    private val finished: MutableState<Boolean>,
    private val cards: MutableState<List<MemoryCard>>,
    private val flippedIds: MutableState<List<String>>,
    private val score: MutableIntState,
    private val timerJob: MutableState<Job?>,
    private val elapsed: MutableIntState,
    private val mistakes: MutableIntState,
    private val wrongStore: WrongWordStore,
    private val gradeName: String
) : () -> Unit {
    override fun invoke() {
        memoryGameTap(unit, scope, locked, finished, cards, flippedIds, score, timerJob, elapsed, mistakes, wrongStore, gradeName, card)
    }
}
