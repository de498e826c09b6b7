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
    val nowPlayingState = PlaybackState2()
    var currentSource = "other"
    lateinit var cacheFile: File
    var syncEnabled = true

    var ready = false
    private var uploadRunning = false
    private var uploadQueued = false
    var lastTrack: PlayRecord? = null
    val state = DispatchHolder()

    val wrappedResult = MutableStateFlow<JSONObject?>(null)
    val wrappedLoading = MutableStateFlow(false)

    fun isLoggedIn(): Boolean = SessionManager.sessionToken.value != null

    fun restoreState(obj: org.json.JSONObject) {
        for (obj1 in obj.optJSONArray("plays").toObjectList()) {
            val track = PlayRecord(
                obj1.getString("id"),
                obj1.optString("title"),
                obj1.optString("artist"),
                optNonBlankString("album", obj1),
                obj1.optInt("dur"),
                obj1.getLong("at"),
                obj1.optString("src", "other"),
                obj1.optDouble("secs"),
            )
            state.plays[track.key()] = PlayEntry(track, obj1.optInt("sent"), obj1.optBoolean("done"))
        }
        for (obj2 in obj.optJSONArray("imports").toObjectList()) {
            state.imports.add(
                ImportEntry(
                    obj2.getString("source"),
                    obj2.optString("name"),
                    obj2.optInt("tracks"),
                    obj2.getLong("at"),
                    obj2.optString("platform", "android"),
                ),
            )
        }
    }

    /**
     * Imports go first, one request each. Any result other than RETRY removes the import, and
     * RETRY ends the whole pass with the rest still queued.
     */
    suspend fun uploadPending() {
        while (isLoggedIn()) {
            for (imp in state.imports.toList()) {
                val obj = JSONObject()
                obj.put("source", imp.source)
                obj.put("name", imp.name)
                obj.put("tracks", imp.tracks)
                obj.put("at", imp.at)
                obj.put("platform", imp.platform)
                val result = postSubmission("/v1/imports", obj)
                if (result == SubmitResult.RETRY) return
                state.imports.remove(imp)
                saveState()
            }
            // A play is pending while its rounded seconds exceed what was sent. For example, 41.6
            // rounds to 42, so with sent 30 it is pending. Requests take the oldest 200 first.
            val chunk = state.plays.values
                .filter { Math.round(it.play.seconds).toInt() > it.sent }
                .sortedBy { it.play.playedAt }
                .take(200)
            // The loop ends only when nothing is pending, on RETRY, or on logout. Otherwise it
            // posts the next chunk.
            if (chunk.isEmpty()) return
            val plays = JSONArray()
            for (e in chunk) {
                plays.put(
                    JSONObject().apply {
                        put("id", hashId(e.play.id))
                        put("title", e.play.title)
                        put("artist", e.play.artist)
                        put("album", e.play.album ?: "")
                        put("secs", Math.round(e.play.seconds).toInt())
                        put("dur", e.play.duration)
                        put("at", e.play.playedAt)
                        put("src", e.play.source)
                    },
                )
            }
            val body2 = JSONObject()
            body2.put("platform", "android")
            body2.put("plays", plays)
            when (postSubmission("/v1/listens", body2)) {
                SubmitResult.OK -> {
                    for (sentEntry in chunk) {
                        // Entries are re-read because they may have changed or gone while the
                        // request ran.
                        val current = state.plays[sentEntry.play.key()] ?: continue
                        // This uses the seconds actually sent, not the current value. A play that
                        // grew during the request therefore stays pending, and max never lowers
                        // sent.
                        val sent = max(current.sent, Math.round(sentEntry.play.seconds).toInt())
                        val updated = current.copy(sent = sent)
                        // A play is dropped only once it is finished and fully sent.
                        if (updated.done && updated.sent >= Math.round(updated.play.seconds).toInt()) {
                            state.plays.remove(sentEntry.play.key())
                        } else {
                            state.plays[sentEntry.play.key()] = updated
                        }
                    }
                }

                // The server refused this body, so resending it would fail again. Finished plays
                // are dropped, and the rest are marked sent so only later growth is resent.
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

                // The chunk stays pending for the next scheduleSync.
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
        if (id.startsWith("LOCAL:") || id.startsWith("PODURL:")) {
            // The first 16 hex characters of the digest are kept. The result is, for example,
            // "LOCAL:" followed by 16 hex characters.
            val d = MessageDigest.getInstance("SHA-256").digest(id.toByteArray()).joinToString("") { "%02x".format(it) }.take(16)
            return id.takeWhile { it != ':' } + ":" + d
        }
        return id
    }

    fun saveState() {
        // Nothing is written until ready is set, so the cache is not overwritten with a state that
        // has not been restored.
        if (!ready) return
        val plays = JSONArray()
        for (p in state.plays.values) {
            val obj = JSONObject()
            obj.put("id", p.play.id)
            obj.put("title", p.play.title)
            obj.put("artist", p.play.artist)
            obj.put("album", p.play.album ?: JSONObject.NULL)
            obj.put("dur", p.play.duration)
            obj.put("at", p.play.playedAt)
            obj.put("src", p.play.source)
            // Raw seconds are stored, and rounding happens only at upload.
            obj.put("secs", p.play.seconds)
            obj.put("sent", p.sent)
            obj.put("done", p.done)
            plays.put(obj)
        }
        val imports = JSONArray()
        for (i in state.imports) {
            val obj = JSONObject()
            obj.put("source", i.source)
            obj.put("name", i.name)
            obj.put("tracks", i.tracks)
            obj.put("at", i.at)
            obj.put("platform", i.platform)
            imports.put(obj)
        }
        // Write to a temporary file first, then move it over the cache file.
        runCatching {
            val tmp = File(cacheFile.path + ".tmp")
            val obj = JSONObject()
            obj.put("plays", plays)
            obj.put("imports", imports)
            val string = obj.toString()
            // Write or rename failures are swallowed, leaving the previous cache in place.
            tmp.writeText(string)
            tmp.renameTo(cacheFile)
        }
    }

    fun scheduleSync() {
        if (!isLoggedIn()) return
        if (!ready) return
        nowPlayingState.track?.let { state.recordCacheEntry(it, false) }
        // Only one upload loop runs at a time. A call made during a run asks for one more pass.
        if (uploadRunning) {
            uploadQueued = true
            return
        }
        uploadRunning = true
        PlaybackStore.scope.launch {
            do {
                // The flag is cleared before the pass, so calls made during it cause another pass.
                uploadQueued = false
                uploadPending()
            } while (uploadQueued)
            uploadRunning = false
        }
    }

    suspend fun fetchWrapped(year: Int) {
        wrappedLoading.value = false
        // Record the current track and start an upload before requesting the summary.
        nowPlayingState.track?.let { updateTrack(it, false) }
        scheduleSync()
        // This gives the upload a head start but does not wait for it to finish.
        delay(600)
        val res = runCatching { SessionManager.request("GET", "/v1/wrapped?year=" + year) }.getOrNull()
        val obj = if (res != null && res.first == 200) runCatching {
            // A response without an integer "plays" is treated as a failure.
            JSONObject(res.second).also { it.getInt("plays") }
        }.getOrNull() else null
        if (obj == null) wrappedLoading.value = true else wrappedResult.value = obj
    }

    fun setSource(s: String?) {
        // Null maps to "other". Both "liked songs" and "liked" map to "liked".
        currentSource = when ((s ?: "").lowercase()) {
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

    private var heardAt = 0L

    /**
     * Keeps the listen in progress from the playback state: the time since the last report counts
     * while the player was playing, another song closes the play and starts a new one.
     */
    fun recordPlayback(p: Playback) {
        val at = System.currentTimeMillis()
        var play = nowPlayingState.track
        if (play != null && !nowPlayingState.paused) play = play.copy(seconds = play.seconds + (at - heardAt) / 1000.0)
        val song = p.track
        if (play != null && play.id != song?.id) { updateTrack(play, false); play = null }
        play = play?.copy(duration = p.duration.toInt())
            ?: song?.let { PlayRecord(it.id, it.title, it.artist, it.album, p.duration.toInt(), at, currentSource, 0.0) }
        nowPlayingState.track = play
        nowPlayingState.paused = !p.playing
        heardAt = at
        play?.let { updateTrack(it, p.playing) }
    }

    fun updateTrack(track: PlayRecord, playing: Boolean) {
        if (!isLoggedIn()) return
        state.recordCacheEntry(track, playing)
        saveState()
    }

    fun addImport(kind: Int, link: String, name: String) {
        if (!isLoggedIn()) return
        state.imports.add(
            ImportEntry(
                source = when {
                    "spotify" in link.lowercase() -> "spotify"
                    "youtube" in link.lowercase() || "youtu.be" in link.lowercase() -> "youtube"
                    "apple.com" in link.lowercase() -> "apple"
                    // The checks run in order and the first match wins.
                    link.lowercase().startsWith("/") || link.lowercase().startsWith("file:") -> "file"
                    else -> "other"
                },
                name = name,
                tracks = kind,
                at = System.currentTimeMillis(),
                platform = "android",
            ),
        )
        saveState()
        scheduleSync()
    }

    /**
     * Any exception during the request counts as RETRY.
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
            // 400 and 413 mean this body will not be accepted, so it is not retried as is.
            res.first == 400 || res.first == 413 -> SubmitResult.REFUSED
            else -> SubmitResult.RETRY
        }
    }
}
