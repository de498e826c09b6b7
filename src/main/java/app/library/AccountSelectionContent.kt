/*
 * Draws one row of a lazy track list. It takes the track at the given index and marks it checked
 * when its id matches the current playback track. When inLibrary is true, the row also gets a
 * trailing control; otherwise it has none. The click handler is remembered per playlist item and
 * index.
 */
package app.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.library.PlaybackController.TrackRow

class AccountSelectionContent(
    private val items: List<Track>,
    private val playbackState: Playback,
    private val playlistItem: MediaItem,
    private val inLibrary: MutableState<Boolean>,
    private val tracksState: MutableState<List<Track>?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must be within items, or this lookup throws.
        val item = items[index]
        // Reading the state here means that changing inLibrary recomposes the row and switches
        // between the two variants.
        if (inLibrary.value) {
            TrackRow(
                track = item,
                checked = playbackState.track?.id == item.id,
                trailing = { ContentLambda(playlistItem, item, tracksState).Content() },
                onClick = remember(playlistItem, index) {
                    // The last argument is 0 for the rows of a library playlist and 1 for the others.
                    QueueInsertAction(index, playlistItem, tracksState, 0)
                },
            )
        } else {
            TrackRow(
                track = item,
                checked = playbackState.track?.id == item.id,
                onClick = remember(playlistItem, index) {
                    QueueInsertAction(index, playlistItem, tracksState, 1)
                },
            )
        }
    }
}
