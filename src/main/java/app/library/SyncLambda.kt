/*
 * Runs one suspending job chosen by the case number. The jobs load the liked ids into a shared
 * set, refresh the store, sync and bump the library revision, wait for taps, or switch version.
 */
package app.library

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import org.json.JSONArray

class SyncLambda(
    private val caseId: Int,
) {

    suspend operator fun invoke(receiver: Any?) {
        when (caseId) {
            // Failures of the core calls are ignored.
            0 -> runCatching {
                val ids = PlaybackStore.sendCommandWithoutArgs("lib_liked_ids") as? JSONArray
                if (ids != null) {
                    // Duplicate ids collapse into one set entry, and the set is replaced only when
                    // the reply is a JSONArray.
                    val set = (0 until ids.length()).map { ids.getString(it) }.toSet()
                    PlaybackStore.likedIds.value = set
                }
            }
            1 -> runCatching { PlaybackStore.refresh() }
            2 -> {
                runCatching { PlaybackStore.sendCommandWithoutArgs("sync_now") }
                // The revision grows even when sync_now throws, so observers reload after every
                // attempt.
                PlaybackStore.libraryRevision.value = PlaybackStore.libraryRevision.value + 1
            }
            // detectTapGestures keeps waiting for taps, and each tap position goes to the no-op
            // case 5.
            3 -> (receiver as PointerInputScope).detectTapGestures { AppCallbacks(5)(it) }
            4 -> (receiver as PointerInputScope).detectTapGestures { AppCallbacks(5)(it) }
            else -> runCatching { PlaybackStore.sendCommandWithoutArgs("switch_version") }
        }
    }
}
