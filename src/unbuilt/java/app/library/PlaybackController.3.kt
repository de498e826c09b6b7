package app.library

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

object PlaybackController {
    /**
     * Import from `link`. A link with a `list` parameter is read as a playlist, copied into a new
     * library playlist with its name and description, and filled with all its tracks. Any other
     * link goes through the player's own import.
     */
    suspend fun importPlaylist(link: String, onProgress: (String) -> Unit): String {
        var playlistId: String
        // Any failure inside is turned into a "Couldn't import" message, so callers always get a
        // String back.
        return runCatching {
            onProgress("Reading the link…")
            // Links without a `list` parameter go through the player's own import and return from
            // this branch.
            if (Uri.parse(link).getQueryParameter("list") == null) {
                val playlists = PlaybackStore.sendCommand(
                    "import_read",
                    jsonOf("link" to link),
                ) as? JSONObject
                val total = playlists?.optJSONArray("lists")?.length() ?: 0
                if (total == 0) return@runCatching "Nothing to import at that link."
                PlaybackStore.sendCommand(
                    "import_start",
                    jsonOf("lists" to JSONArray((0 until total).toList())),
                )
                val result = SessionManager.pollImport(onProgress) as JSONObject?
                if (result?.optString("phase") == "done") {
                    val names = toObjectList(playlists?.optJSONArray("lists"))
                    val listName = if (names.size == 1) names[0].optString("name") else "${names.size} playlists"
                    PlaySync.addImport(
                        result.optInt("matched") + result.optInt("check"),
                        link,
                        listName,
                    )
                }
                return@runCatching if (result?.optString("phase") == "done") {
                    "Imported ${result.optInt("matched") + result.optInt("check")} of ${result.optInt("total")} songs."
                } else {
                    (result?.optNonBlankString("message") ?: "The import stopped.")
                }
            }

            val isAutoPlaylist = run {
                val uri = Uri.parse(link)
                val listId = uri.getQueryParameter("list") ?: return@run false
                // Both "LM" and "VLLM" are sent as "VLLM" through get_youtube_playlist.
                listId == "LM" || listId == "VLLM"
            }
            val command = if (isAutoPlaylist) "get_youtube_playlist" else "get_playlist"
            val requestId = if (isAutoPlaylist) "VLLM" else Uri.parse(link).getQueryParameter("list")!!
            var playlist =
                runCatching { PlaybackStore.sendCommand(command, jsonOf("id" to requestId)) }
                    .getOrNull() as? JSONObject
            if (!isAutoPlaylist && toObjectList(playlist?.optJSONArray("items")).isEmpty()) {
                // A plain playlist read without items is read again under its "VL" browse id.
                val vl = "VL${Uri.parse(link).getQueryParameter("list")!!}"
                playlist =
                    runCatching { PlaybackStore.sendCommand("get_playlist", jsonOf("id" to vl)) }
                        .getOrNull() as? JSONObject
            }
            val playlistItems = if (playlist?.optJSONArray("items") != null) playlist.optJSONArray("items") else JSONArray()
            // More pages are fetched only when the first read returned items, and they are
            // appended after those items.
            if (playlistItems.length() > 0) {
                val more = fetchAllPlaylistItems(playlist!!) as JSONArray
                for (i in 0 until more.length()) playlistItems.put(more.get(i))
            }
            if (playlistItems.length() == 0) return@runCatching "Couldn't read that playlist. Make sure it's public or unlisted."

            val title = playlist?.optNonBlankString("title") ?: "Imported playlist"
            val description = playlist?.optNonBlankString("description") ?: ""
            val created = PlaybackStore.sendCommand(
                "lib_playlist_create",
                jsonOf("name" to title, "description" to description),
            )
            // A plain String answer is the id itself; otherwise the object's "id" is used, falling
            // back to "".
            playlistId = when {
                created is String -> created
                else -> (created as? JSONObject)?.optNonBlankString("id") ?: ""
            }
            onProgress("Adding ${playlistItems.length()} songs…")
            PlaybackStore.sendCommand(
                "lib_playlist_add",
                jsonOf("id" to playlistId, "songs" to playlistItems, "allowDuplicates" to false),
            )
            PlaySync.addImport(playlistItems.length(), link, title)
            "Imported “$title”: ${playlistItems.length()} songs."
        }.getOrElse { "Couldn't import: ${it.message}" }
    }

    /** Builds a [MediaItem] from a song's JSON; null when it has no id or no title. */
    fun parseSong(json: JSONObject): MediaItem? {
        val id = json.optNonBlankString("id") ?: return null
        val artist = toObjectList(json.optJSONArray("artistRuns")).mapNotNull { it.optNonBlankString("text") }.joinToString(", ")
        return MediaItem(
            kind = json.optString("kind", "song"),
            id = id,
            title = json.optNonBlankString("title") ?: return null,
            subtitle = json.optNonBlankString("subtitle") ?: artist,
            thumbnailUrl = json.optNonBlankString("thumbnail"),
            raw = json,
        )
    }

    fun jsonOf(vararg pairs: Pair<String, Any?>): JSONObject = JSONObject().apply {
        // Nulls are stored as JSONObject.NULL because org.json's put with null removes the key.
        pairs.forEach { (k, v) -> put(k, v ?: JSONObject.NULL) }
    }

    @Composable
    fun loadThumbnail(url: String?, quality: Boolean = true): Bitmap? {
        // Thumbnail URLs carry a `=wNN-hNN` size; ask for 512×512 instead.
        val resolved = if (quality) url?.replace(Regex("=w\\d+-h\\d+"), "=w512-h512") else url
        // Starts as null and reloads whenever the resolved URL changes.
        return produceState<Bitmap?>(null, resolved) { value = ThumbnailCache.load(resolved) }.value
    }

    fun formatDuration(seconds: Double): String {
        // Fractions are dropped and negatives clamp to 0; 125.7 gives "2:05". Minutes never roll
        // into hours, so 3725 gives "62:05".
        val s = seconds.toInt().coerceAtLeast(0)
        return "${s / 60}:${"%02d".format(s % 60)}"
    }

    /** Sends a player command without waiting for its answer. */
    fun launchCommand(command: String, args: JSONObject): Job =
        PlaybackStore.scope.launch { PlaybackStore.sendCommand(command, args) }

    fun launchBareCommand(command: String) {
        launchCommand(command, JSONObject())
    }

    /**
     * Only a count of exactly 1 stays singular, so 0 gives "0 songs".
     */
    fun pluralize(count: Int, noun: String): String = "$count $noun${if (count == 1) "" else "s"}"
}
