/*
 * Tracks listening activity and uploads it to a server in batches. recordPlayback turns playback
 * snapshots into a PlayRecord held in nowPlayingState, and updateTrack hands it to
 * state.recordPlay and persists it. scheduleSync then runs uploadPending on PlaybackStore.scope,
 * which posts pending imports first and then unsent listening time. Pending work lives in
 * state.plays and state.imports, is written to cacheFile by saveState and is read back by
 * restoreState. saveState writes nothing until ready is set, and several entry points return early
 * while there is no session token.
 */
package app.library

import java.io.File
import java.security.MessageDigest
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object PlaySync {
    val nowPlayingState = NowPlayingState()
    /**
     * Label stamped on each new PlayRecord; setSource only stores one of the fixed values it maps
     * to, and the starting value is "other".
     */
    var currentSource = "other"
    lateinit var cacheFile: File
    var syncEnabled = true

    /**
     * Gate for saveState and scheduleSync; while it is false, changes stay in memory only and no
     * upload starts.
     */
    var ready = false
    /**
     * Stops scheduleSync from launching a second upload loop while one is running; a call during a
     * run sets uploadQueued, so the running loop makes another pass instead.
     */
    private var uploadRunning = false
    private var uploadQueued = false
    var lastTrack: PlayRecord? = null
    val state = DispatchHolder()

    val wrappedResult = MutableStateFlow<JSONObject?>(null)
    val wrappedFailed = MutableStateFlow(false)

    fun isLoggedIn(): Boolean = SessionManager.sessionToken.value != null

    /**
     * Rebuilds pending plays and imports from the JSON that saveState writes. Plays are keyed by
     * key(), so a later entry with the same key replaces an earlier one. A missing "id", "source"
     * or "at" throws from getString or getLong, which stops the restore part-way.
     */
    fun restoreState(saved: org.json.JSONObject) {
        for (playJson in saved.optJSONArray("plays").toObjectList()) {
            val track = PlayRecord(
                playJson.getString("id"),
                playJson.optString("title"),
                playJson.optString("artist"),
                optNonBlankString("album", playJson),
                playJson.optInt("dur"),
                playJson.getLong("at"),
                playJson.optString("src", "other"),
                playJson.optDouble("secs"),
            )
            // When "sent" or "done" is absent, it defaults to 0 or false, so the play counts as
            // entirely unsent and unfinished.
            state.plays[track.key()] = PlayEntry(track, playJson.optInt("sent"), playJson.optBoolean("done"))
        }
        for (importJson in saved.optJSONArray("imports").toObjectList()) {
            state.imports.add(
                ImportEntry(
                    importJson.getString("source"),
                    importJson.optString("name"),
                    importJson.optInt("tracks"),
                    importJson.getLong("at"),
                    importJson.optString("platform", "android"),
                ),
            )
        }
    }

    /**
     * Repeats until nothing is left to send or a request must be retried later. Each pass posts
     * every pending import one by one, then one batch of plays, and saves after each step so the
     * cache matches what the server has accepted.
     */
    suspend fun uploadPending() {
        while (isLoggedIn()) {
            for (imp in state.imports.toList()) {
                val importBody = JSONObject()
                importBody.put("source", imp.source)
                importBody.put("name", imp.name)
                importBody.put("tracks", imp.tracks)
                importBody.put("at", imp.at)
                importBody.put("platform", imp.platform)
                val result = postSubmission("/v1/imports", importBody)
                // RETRY ends the whole upload with this import and any later ones still queued; OK
                // and REFUSED both drop it, so a refused import is never sent again.
                if (result == SubmitResult.RETRY) return
                state.imports.remove(imp)
                saveState()
            }
            // A play is pending while its rounded listened seconds exceed what was already sent.
            // For example, 42.6 s rounds to 43, so with sent = 30 it qualifies. The oldest 200
            // pending plays go in one request.
            val chunk = state.plays.values
                .filter { Math.round(it.play.seconds).toInt() > it.sent }
                .sortedBy { it.play.playedAt }
                .take(200)
            // An empty chunk ends the loop, which is the normal exit once everything has been
            // sent.
            if (chunk.isEmpty()) return
            val plays = JSONArray()
            for (entry in chunk) {
                plays.put(
                    JSONObject().apply {
                        // Only the id is hashed; title, artist and album are sent as stored, and a
                        // missing album goes out as an empty string.
                        put("id", hashId(entry.play.id))
                        put("title", entry.play.title)
                        put("artist", entry.play.artist)
                        put("album", entry.play.album ?: "")
                        put("secs", Math.round(entry.play.seconds).toInt())
                        put("dur", entry.play.duration)
                        put("at", entry.play.playedAt)
                        put("src", entry.play.source)
                    },
                )
            }
            val listensBody = JSONObject()
            listensBody.put("platform", "android")
            listensBody.put("plays", plays)
            when (postSubmission("/v1/listens", listensBody)) {
                SubmitResult.OK -> {
                    for (sentEntry in chunk) {
                        // The entry may have changed or been removed while the request was
                        // suspended, so the current map value is used. Its sent is raised to what
                        // this chunk carried and is never lowered.
                        val current = state.plays[sentEntry.play.key()] ?: continue
                        val sent = max(current.sent, Math.round(sentEntry.play.seconds).toInt())
                        val updated = current.copy(sent = sent)
                        // A finished play that has been fully sent is dropped. Otherwise it stays,
                        // so time added after the snapshot is sent in a later pass.
                        if (updated.done && updated.sent >= Math.round(updated.play.seconds).toInt()) {
                            state.plays.remove(sentEntry.play.key())
                        } else {
                            state.plays[sentEntry.play.key()] = updated
                        }
                    }
                }

                // A refused batch is not retried: finished plays are dropped, and the others are
                // marked as sent up to the refused amount, so only later listening time goes out
                // again.
                SubmitResult.REFUSED -> {
                    for (sentEntry in chunk) {
                        val current = state.plays[sentEntry.play.key()] ?: continue
                        if (current.done) {
                            state.plays.remove(sentEntry.play.key())
                        } else {
                            state.plays[sentEntry.play.key()] =
                                current.copy(sent = max(current.sent, Math.round(sentEntry.play.seconds).toInt()))
                        }
                    }
                }

                // Nothing is marked as sent, so the same chunk is picked again by the next upload.
                SubmitResult.RETRY -> {
                    saveState()
                    return
                }
            }
            saveState()
        }
    }

    // Local files and podcast URLs are sent as their prefix plus a short SHA-256 hash.
    private fun hashId(id: String): String {
        // For example, "LOCAL:/music/a.mp3" becomes "LOCAL:" followed by the first 16 hex digits
        // of the SHA-256 of the whole id; other ids pass through unchanged.
        if (id.startsWith("LOCAL:") || id.startsWith("PODURL:")) {
            val hashHex = MessageDigest.getInstance("SHA-256").digest(id.toByteArray()).joinToString("") { "%02x".format(it) }.take(16)
            return id.takeWhile { it != ':' } + ":" + hashHex
        }
        return id
    }

    fun saveState() {
        // Until ready is set, this returns without writing, so the cache file stays as it was.
        if (!ready) return
        val plays = JSONArray()
        for (entry in state.plays.values) {
            val playJson = JSONObject()
            playJson.put("id", entry.play.id)
            playJson.put("title", entry.play.title)
            playJson.put("artist", entry.play.artist)
            // A missing album is stored as JSON null; restoreState reads it back through
            // optNonBlankString.
            playJson.put("album", entry.play.album ?: JSONObject.NULL)
            playJson.put("dur", entry.play.duration)
            playJson.put("at", entry.play.playedAt)
            playJson.put("src", entry.play.source)
            playJson.put("secs", entry.play.seconds)
            playJson.put("sent", entry.sent)
            playJson.put("done", entry.done)
            plays.put(playJson)
        }
        val imports = JSONArray()
        for (pendingImport in state.imports) {
            val importJson = JSONObject()
            importJson.put("source", pendingImport.source)
            importJson.put("name", pendingImport.name)
            importJson.put("tracks", pendingImport.tracks)
            importJson.put("at", pendingImport.at)
            importJson.put("platform", pendingImport.platform)
            imports.put(importJson)
        }
        // Write to a temporary file first, then move it over the cache file.
        runCatching {
            // Any exception in this block, including one from an unassigned cacheFile, is caught
            // by runCatching and the save is skipped without notice.
            val tmp = File(cacheFile.path + ".tmp")
            val cacheJson = JSONObject()
            cacheJson.put("plays", plays)
            cacheJson.put("imports", imports)
            val string = cacheJson.toString()
            tmp.writeText(string)
            tmp.renameTo(cacheFile)
        }
    }

    /**
     * Records the current track as not playing, then either starts the upload loop or, if one is
     * already running, flags it to run again.
     */
    fun scheduleSync() {
        if (!isLoggedIn()) return
        if (!ready) return
        // This calls state.recordPlay directly, so unlike updateTrack it does not save here; the
        // upload loop saves after each step.
        nowPlayingState.track?.let { state.recordPlay(it, false) }
        if (uploadRunning) {
            uploadQueued = true
            return
        }
        // The do-while reruns uploadPending for as long as a call arrived during the previous
        // pass.
        uploadRunning = true
        PlaybackStore.scope.launch {
            do {
                uploadQueued = false
                uploadPending()
            } while (uploadQueued)
            uploadRunning = false
        }
    }

    /**
     * Flushes the current play and starts an upload, then requests the summary for the year. On
     * success wrappedResult is replaced; on any failure wrappedFailed is set and the previous
     * wrappedResult stays.
     */
    suspend fun fetchWrapped(year: Int) {
        wrappedFailed.value = false
        // Record the current track and start an upload before requesting the summary.
        nowPlayingState.track?.let { updateTrack(it, false) }
        scheduleSync()
        // The upload is launched, not awaited; the summary request simply follows after a fixed
        // 600 ms pause.
        delay(600)
        val res = runCatching { SessionManager.request("GET", "/v1/wrapped?year=" + year) }.getOrNull()
        // Only a 200 response whose body parses as JSON with an integer "plays" counts. A thrown
        // request, any other status, or a body without that field leaves wrappedJson null.
        val wrappedJson = if (res != null && res.first == 200) runCatching {
            JSONObject(res.second).also { it.getInt("plays") }
        }.getOrNull() else null
        if (wrappedJson == null) wrappedFailed.value = true else wrappedResult.value = wrappedJson
    }

    /**
     * Matching ignores case; null or any unlisted label gives "other", and both "liked" and "liked
     * songs" map to "liked".
     */
    fun setSource(label: String?) {
        currentSource = when ((label ?: "").lowercase()) {
            "radio" -> "radio"
            "liked songs" -> "liked"
            "liked" -> "liked"
            "autoplay" -> "autoplay"
            "playlist" -> "playlist"
            "album" -> "album"
            "search" -> "search"
            "queue" -> "queue"
            else -> "other"
        }
    }

    /**
     * Wall-clock time of the previous recordPlayback call, used to measure how much time has
     * passed since then.
     */
    private var heardAt = 0L

    /**
     * Keeps the listen in progress from the playback state: the time since the last report counts
     * while the player was playing, another song closes the play and starts a new one.
     */
    fun recordPlayback(snapshot: Playback) {
        val at = System.currentTimeMillis()
        var play = nowPlayingState.track
        // Time counts only if the previous report said playing. For example, reports at 10 000 ms
        // and 12 500 ms add 2.5 s, so a pause takes effect from the report that carries it.
        if (play != null && !nowPlayingState.paused) play = play.copy(seconds = play.seconds + (at - heardAt) / 1000.0)
        val song = snapshot.track
        // A different song, or no song, closes the old play as not playing and clears it, so a
        // fresh record starts.
        if (play != null && play.id != song?.id) { updateTrack(play, false); play = null }
        // A continuing play only gets its duration refreshed; a new one starts at 0 seconds, with
        // playedAt set to now and the current source label.
        play = play?.copy(duration = snapshot.duration.toInt())
            ?: song?.let { PlayRecord(it.id, it.title, it.artist, it.album, snapshot.duration.toInt(), at, currentSource, 0.0) }
        nowPlayingState.track = play
        nowPlayingState.paused = !snapshot.playing
        heardAt = at
        play?.let { updateTrack(it, snapshot.playing) }
    }

    /**
     * Does nothing while logged out, so plays heard without a session are not kept.
     */
    fun updateTrack(track: PlayRecord, playing: Boolean) {
        if (!isLoggedIn()) return
        state.recordPlay(track, playing)
        saveState()
    }

    /**
     * Classifies the link by substring in this order, so a link containing both "spotify" and
     * "youtube" counts as spotify; links beginning with "/" or "file:" count as files.
     */
    fun addImport(trackCount: Int, link: String, name: String) {
        if (!isLoggedIn()) return
        state.imports.add(
            ImportEntry(
                source = when {
                    "spotify" in link.lowercase() -> "spotify"
                    "youtube" in link.lowercase() || "youtu.be" in link.lowercase() -> "youtube"
                    "apple.com" in link.lowercase() -> "apple"
                    link.lowercase().startsWith("/") || link.lowercase().startsWith("file:") -> "file"
                    else -> "other"
                },
                name = name,
                tracks = trackCount,
                at = System.currentTimeMillis(),
                platform = "android",
            ),
        )
        saveState()
        scheduleSync()
    }

    /**
     * A thrown exception is RETRY. A 2xx status is OK, 400 and 413 are REFUSED, and any other
     * status, such as 401 or 500, is RETRY.
     */
    private suspend fun postSubmission(path: String, body: JSONObject): SubmitResult {
        val res = runCatching {
            withContext(Dispatchers.IO) {
                SessionManager.request(
                    path = path,
                    method = "POST",
                    authenticated = true,
                    body = body,
                )
            }
        }.getOrNull() ?: return SubmitResult.RETRY
        return when {
            res.first in 200..299 -> SubmitResult.OK
            res.first == 400 || res.first == 413 -> SubmitResult.REFUSED
            else -> SubmitResult.RETRY
        }
    }
}
