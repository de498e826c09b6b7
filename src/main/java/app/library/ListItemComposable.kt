package app.library

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.library.PlaybackController.TrackRow

/** One song row of the search results. */
class ListItemComposable(
    private val items: List<Any?>,
    private val state: Playback,
    private val selectedIds: List<Any?>,
    private val caseId: Int,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // A non-Track item throws ClassCastException.
        val track = items[index] as Track
        Box(Modifier.padding(horizontal = 10.dp)) {
            // A null current track never matches, so no row is marked current.
            val isCurrent = state.track?.id == track.id
            // The click handler is rebuilt only when the index or the selected ids change. A tap
            // plays selectedIds from this row as a "Search" play (case 0 and the others alike).
            val onClick = remember(index, selectedIds) { QueueInsertAction(selectedIds, index, "Search") }
            TrackRow(track, isCurrent, null, onClick)
        }
    }
}
