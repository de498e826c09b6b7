package app.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.library.PlaybackController.showUpdateCard

class AccountSelectionContent(
    private val items: List<Track>,
    private val selection: PlaybackState3,
    private val callbacks: MediaItem,
    private val showLeading: MutableState<Boolean>,
    private val visible: MutableState<List<Track>?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must be within items, or this throws IndexOutOfBoundsException.
        val item = items[index]
        if (showLeading.value) {
            // The row counts as selected when the current track's id equals the item's id. A null
            // track selects no row.
            showUpdateCard(
                track = item,
                checked = selection.track?.id == item.id,
                trailing = { ContentLambda(callbacks, item, visible).Content() },
                onClick = remember(callbacks, index) {
                    // The last argument is 0 for rows with leading content and 1 for rows without
                    // it.
                    QueueInsertAction(index, callbacks, visible, 0)
                },
            )
        } else {
            showUpdateCard(
                track = item,
                checked = selection.track?.id == item.id,
                onClick = remember(callbacks, index) {
                    QueueInsertAction(index, callbacks, visible, 1)
                },
            )
        }
    }
}
