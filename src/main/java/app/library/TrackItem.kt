package app.library

import app.library.AccountScreens.showItemsList
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.library.PlaybackController.TrackRow

@Composable
internal fun TrackItem(
    track: Track?,
    playbackState: Playback,
    queue: List<Track>,
    item: LibraryItem,
    onPlayAll: (LibraryItem) -> Unit,
) {
    Box(modifier = Modifier.padding(horizontal = 10.dp)) {
        if (track != null) {
            // The track is highlighted when its id matches the playing track's id.
            // A tap plays the track followed by the queue, as a "Search" play.
            TrackRow(track, playbackState.track?.id == track.id) {
                playTracks(listOf(track) + queue, 0, "Search", null)
            }
        } else {
            // Without a track, the item is shown as a one-entry list.
            showItemsList(listOf(item), onPlayAll)
        }
    }
}
