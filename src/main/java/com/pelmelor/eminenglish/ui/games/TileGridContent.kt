package com.pelmelor.eminenglish.ui.games

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.pelmelor.eminenglish.data.GameTile
import com.pelmelor.eminenglish.data.WordUnit
import com.pelmelor.eminenglish.data.WrongWordStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Holds the game's state holders so each tile tap passes the same holders to tap, whose effects
 * reach every tile through that shared state.
 */
class TileGridContent(
    private val tiles: MutableState<List<GameTile>>,
    private val selectedId: MutableState<String?>,
    private val lastMatchIds: MutableState<Set<String>>,
    private val scope: CoroutineScope,
    private val unit: WordUnit,
    private val finished: MutableState<Boolean>,
    private val combo: MutableIntState,
    private val score: MutableIntState,
    private val timerJob: MutableState<Job?>,
    private val elapsed: MutableIntState,
    private val mistakes: MutableIntState,
    private val wrongStore: WrongWordStore,
    private val gradeName: String,
) : (LazyGridScope) -> Unit {
    override fun invoke(gridScope: LazyGridScope) {
        // One list read per call, so every item in this pass comes from the same tiles list.
        val snapshot = tiles.value
        // Items are keyed by tile id, so ids must be unique; Compose rejects duplicate keys in a
        // lazy grid.
        gridScope.items(snapshot, key = { it.id }) { tile ->
            MatchTile(
                tile = tile,
                selected = selectedId.value == tile.id,
                // Tiles from the most recent match are highlighted.
                blinking = lastMatchIds.value.contains(tile.id),
                onClick = {
                    tap(
                        scope = scope,
                        unit = unit,
                        finished = finished,
                        selectedId = selectedId,
                        tiles = tiles,
                        combo = combo,
                        score = score,
                        lastMatchIds = lastMatchIds,
                        timerJob = timerJob,
                        elapsed = elapsed,
                        mistakes = mistakes,
                        wrongStore = wrongStore,
                        gradeName = gradeName,
                        tile = tile,
                    )
                },
            )
        }
    }
}
