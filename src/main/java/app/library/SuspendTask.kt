package app.library

import android.view.View
import androidx.compose.runtime.MutableState
import app.sona.music.R
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Several suspend blocks sharing one class; [caseIndex] selects the block,
 * [firstArg] and [secondArg] hold the values it captures.
 */
class SuspendTask : suspend (Any?) -> Any? {
    private val caseIndex: Int
    private var firstArg: Any? = null
    private var secondArg: Any? = null

    /**
     * The no-argument constructor always runs case 3 and leaves both captured values null.
     */
    constructor() { caseIndex = 3 }

    constructor(firstArg: Any?, secondArg: Any?, caseIndex: Int) {
        this.caseIndex = caseIndex
        this.firstArg = firstArg
        this.secondArg = secondArg
    }

    /**
     * firstArg stays null here, so this constructor suits only cases that read secondArg alone.
     */
    constructor(secondArg: Any?, caseIndex: Int) {
        this.caseIndex = caseIndex
        this.secondArg = secondArg
    }

    override suspend fun invoke(p1: Any?): Any? = when (caseIndex) {
        1 -> { // deletes a playlist and reports the outcome
            val playlistItem = secondArg as MediaItem
            val outcome = runCatching {
                PlaybackStore.sendCommand("lib_playlist_delete", buildJsonObject("id" to playlistItem.id))
            }
            // The counter goes up whether or not the delete succeeded, because runCatching has
            // already absorbed any failure.
            PlaybackStore.libraryRevision.value = PlaybackStore.libraryRevision.value + 1
            PlaybackStore.errorMessage.value = if (outcome.isFailure) "Couldn't delete ${playlistItem.title}" else "Deleted ${playlistItem.title}"
            Unit
        }
        2 -> { // unpairs sync, then refreshes the peers even if unpairing failed
            // runCatching swallows an unpair failure, so fetchPeers always runs afterwards.
            runCatching { PlaybackStore.sendCommandWithoutArgs("sync_unpair") }
            PlaybackController.fetchPeers(secondArg as MutableState<List<String>>)
            Unit
        }
        3 -> { // syncs, starts the background job and reloads the liked ids; failures are ignored
            runCatching { PlaybackStore.syncDownloads() }
            runCatching { PlaybackStore.syncLibrary() }
            // This job is launched on the store's scope and not awaited, so it keeps running after
            // this block returns.
            PlaybackStore.scope.launch(block = SyncTaskContinuation(2, null, 6) as suspend CoroutineScope.() -> Unit)
            runCatching {
                val likedIds = PlaybackStore.likedIds
                // Any reply that is not a JSONArray yields an empty set, which clears the liked
                // ids.
                val array = PlaybackStore.sendCommandWithoutArgs("lib_liked_ids") as? JSONArray
                val set = if (array != null) {
                    val length = array.length()
                    val list = ArrayList<String>(length)
                    // If getString throws, runCatching ends the block before the assignment below,
                    // so likedIds keeps its previous value.
                    for (i in 0 until length) list.add(array.getString(i))
                    list.toSet()
                } else emptySet()
                likedIds.value = set
            }
            Unit
        }
        4 -> { // reloads the users into the state
            val usersState = secondArg as MutableState<Any?>
            val users = SessionManager.fetchUsers()
            usersState.value = users
            Unit
        }
        else -> Unit
    }

}
