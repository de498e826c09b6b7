/*
 * Starts downloads for a list of tracks. Tracks that are neither downloaded nor in progress are
 * marked pending at zero progress. One "downloads_add" command then carries a collection header
 * and every track's raw data, and a status line is shown. If any step throws, the pending marks
 * added here are removed and a failure message replaces the status.
 */
package app.library

import kotlinx.coroutines.flow.update
import org.json.JSONArray

class SongDownloadContinuation(
    private val songList: List<Track>,
    private val songsKey: String,
    private val title: String,
    private val subtitle: String,
    private val thumbnail: String
) {
    suspend fun downloadSongs() {
        // Only songs that are neither downloaded nor already in progress are marked as pending.
        val pending = songList.filter {
            it.id !in PlaybackStore.downloadedIds.value && it.id !in PlaybackStore.downloadProgress.value
        }
        // These ids are taken outside runCatching, so the failure path removes exactly the entries
        // this call added and leaves earlier in-progress entries untouched.
        val ids = pending.map { it.id }
        val result = runCatching {
            for (id in ids) PlaybackStore.downloadProgress.update { it + (id to 0f) }
            // kind is "song" only when the list holds exactly one track.
            val playlist = jsonObjectOf(
                ("id" to "sona:$songsKey"),
                ("kind" to if (songList.size == 1) "song" else "playlist"),
                ("title" to title),
                ("subtitle" to subtitle),
                ("thumbnail" to thumbnail),
            )
            // Built from the whole songList, not just the pending ones. With 3 songs of which 1 is
            // already downloaded, the command and status text both count 3, but only 2 progress
            // entries are added.
            val songs = JSONArray(songList.map { it.raw })
            PlaybackStore.sendCommand(
                "downloads_add",
                jsonObjectOf(
                    ("collection" to playlist),
                    ("songs" to songs),
                ))
            PlaybackStore.errorMessage.value =
                "Downloading ${songList.size} song${if (songList.size == 1) "" else "s"}"
        }
        if (result.isFailure) {
            PlaybackStore.downloadProgress.update { it - ids }
            PlaybackStore.errorMessage.value = "Couldn't start the download. Check your connection."
        }
    }
}
