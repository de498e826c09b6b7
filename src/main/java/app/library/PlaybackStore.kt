/*
 * Holds app-wide playback and library state as StateFlows and sends engine requests: sendCommand
 * hands a command name and JSON arguments to the lazily built EncoreCore on the IO dispatcher and
 * parses its JSON reply. syncDownloads and refreshQueueState pull snapshots from the engine into
 * those flows. init stores the application context on its first call only; later calls return at
 * once.
 */
package app.library

import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.json.JSONTokener
import uniffi.encore_ffi.EncoreCore

object PlaybackStore {
    var appContext: Context? = null
    /**
     * Main-thread scope whose empty exception handler drops uncaught errors, and whose
     * SupervisorJob keeps one failed child from cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + CoroutineExceptionHandler { _, _ -> })
    val mainHandler = Handler(Looper.getMainLooper())

    fun init(context: ContextWrapper) {
        if (appContext != null) return
        appContext = context.applicationContext
        // The status chip defaults to on when the preference was never written, replacing the
        // false the flow starts with.
        statusChipEnabled.value = appContext!!.getSharedPreferences("playback", Context.MODE_PRIVATE).getBoolean("status_chip", true)
    }

    /** PlaybackService's handlers for the engine's player commands and for the current track. */
    var commandHandler: ((Any?) -> Any?)? = null
    var metadataHandler: ((Any?) -> Any?)? = null
    /** The engine, built on first use. */
    @Suppress("UNCHECKED_CAST")
    val core = lazy(TaskDispatcher(0)) as Lazy<EncoreCore>
    val lazyScope = lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) }

    val playbackState = MutableStateFlow(Playback(null, false, false, 0.0, 0.0, emptyList(), 0))
    val libraryRevision = MutableStateFlow(0)
    val addSheetTrack = MutableStateFlow<Any?>(null)
    val likedIds = MutableStateFlow<Set<Any?>>(emptySet())
    val downloadedIds = MutableStateFlow<Set<String>>(emptySet())
    val downloadProgress = MutableStateFlow<Map<String, Any?>>(emptyMap())

    suspend fun sendCommandWithoutArgs(command: String): Any? {
        return sendCommand(command, JSONObject())
    }

    val errorMessage = MutableStateFlow<String?>(null)
    val pendingIds = MutableStateFlow<Set<String>>(emptySet())
    val statusChipEnabled = MutableStateFlow(false)
    /**
     * The reply text is parsed as one JSON value; a JSON null becomes Kotlin null, so callers cast
     * the result with as? and treat anything unexpected as absent.
     */
    suspend fun sendCommand(command: String, args: JSONObject): Any? = withContext(Dispatchers.IO) {
            val json = core.value.invoke(command, args.toString())
            JSONTokener(json).nextValue().takeIf { it != JSONObject.NULL }
    }

    // Finished downloads are recorded and dropped from the in-progress map.
    suspend fun syncDownloads() {
        // A reply that is not an object, or has no done array, leaves both flows unchanged.
        val result = sendCommandWithoutArgs("downloads_snapshot") as? JSONObject
        if (result != null) {
            val ids = result.optJSONArray("done")
            if (ids != null) {
                // Replaced rather than merged, so ids missing from the latest snapshot drop out of
                // downloadedIds.
                downloadedIds.value = (0 until ids.length()).map { ids.getString(it) }.toSet()
                // Progress entries keyed by finished ids are removed, e.g. progress for a and b
                // with done [a] keeps only b.
                downloadProgress.value = downloadProgress.value.minus(downloadedIds.value)
            }
        }
    }

    // The pending ids as a plain set.
    val knownIds get() = pendingIds.value

    fun dismissAddSheet() { addSheetTrack.value = null }

    /** The message shows for a moment, then goes. */
    suspend fun clearLoginError() {
        delay(2500)
        errorMessage.value = null
    }

    fun pause() = PlaybackController.launchEngineCommand("toggle_pause")

    suspend fun refresh() = refreshQueueState()

    suspend fun syncLibrary() = SyncLambda(2)(null)

    suspend fun syncSpotify() = SessionManager.syncSpotify()

    suspend fun refreshQueueState() {
        val queueResult = sendCommandWithoutArgs("get_queue") as? JSONObject
        val playback = sendCommandWithoutArgs("get_playback") as? JSONObject
        if (playback != null) {
            // Fields missing from the replies keep their current values, except that a queue reply
            // without currentIndex sets index to 0; a get_playback reply that is not an object
            // skips the whole update, even when the queue arrived.
            playbackState.update { state ->
                state.copy(
                    track = playback.optJSONObject("now")?.let(::parseSong) ?: state.track,
                    position = playback.optDouble("position", state.position),
                    duration = playback.optDouble("duration", state.duration),
                    queue = queueResult?.optJSONArray("items")?.let(::parseSongs) ?: state.queue,
                    index = queueResult?.optInt("currentIndex") ?: state.index
                )
            }
        }
    }
}
