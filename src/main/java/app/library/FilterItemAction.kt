/*
 * Drops a track from a playlist's list on screen, then launches the removal on PlaybackStore's
 * scope. The list state gets a new list without any entry sharing the track's id.
 * HomeContentCoroutine.removeFromPlaylist receives the list from before the change, along with the
 * state.
 */
package app.library

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch

class FilterItemAction(mediaItem: MediaItem, track: Track, mutableState: MutableState<List<Track>?>) : () -> Unit {
    val list: MutableState<List<Track>?> = mutableState
    val item: Track = track
    val playlistItem: MediaItem = mediaItem

    override fun invoke() {
        val remaining: ArrayList<Track>?
        val mutableState = this.list
        // Read before the state is reassigned below, so it keeps the old list. For example,
        // removing a from [a, b, a] sets the state to [b], and a list that is still null stays
        // null.
        val previous = mutableState.value
        val entries = mutableState.value
        val track = this.item
        if (entries != null) {
            remaining = ArrayList()
            // Keep every entry whose id differs from the removed track.
            for (element in entries) {
                if (element.id != track.id) {
                    remaining.add(element)
                }
            }
        } else {
            remaining = null
        }
        mutableState.value = remaining
        PlaybackStore.scope.launch(block = HomeContentCoroutine.removeFromPlaylist(previous, this.playlistItem, track, mutableState))
    }
}
