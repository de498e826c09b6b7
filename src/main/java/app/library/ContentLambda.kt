/*
 * Draws the trailing controls of an editable playlist row: a 20 dp remove button whose click runs
 * a FilterItemAction over the row's shared list state, then the track's download status at 20 dp.
 */
package app.library

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import app.library.AccountScreens.DownloadStatusIcon

/**
 * The trailing content of an editable playlist row: a remove button, then the download status.
 */
class ContentLambda(val playlistItem: MediaItem, val item: Track, val state: MutableState<List<Track>?>) {
    @Composable
    fun Content() {
        val icon = Icons.Filled.RemoveCircleOutline
        val color = AccountScreens.subtitleColor
        val track = this.item
        val mediaItem = this.playlistItem
        // Keyed on the track and the playlist item only, so recomposition reuses the same action
        // until one of them changes.
        val remembered = remember(track, mediaItem) { FilterItemAction(mediaItem, track, this.state) }
        CircleIconButton(icon, 20.dp, color, remembered)
        DownloadStatusIcon(track, 20.dp)
    }
}
