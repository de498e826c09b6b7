/*
 * Sends playlist commands to PlaybackStore. One helper runs a series of sync commands and reports
 * the outcome through shared state, and the other starts playback of a track list from a start
 * index.
 */
package app.library

import org.json.JSONArray

private suspend fun syncPlaylistIds(playlistName: String, commands: List<String>) {
    // Stops at the first command that fails; an empty list counts as done.
    val allDone = commands.all { command ->
        runCatching { PlaybackStore.sendCommandWithoutArgs(command) }.isSuccess
    }
    // Bumps libraryRevision whether or not every command succeeded.
    PlaybackStore.libraryRevision.value = PlaybackStore.libraryRevision.value + 1
    PlaybackStore.errorMessage.value = ("$playlistName${if (allDone) ": done" else " didn't finish. Try again."}")
}

internal suspend fun playPlaylist(playlistName: String?, source: String, tracks: List<Track>, startIndex: Int) {
    PlaySync.setSource(playlistName ?: source)
    // Any failure while building or sending the play command is swallowed, and the source set just
    // above stays in place.
    runCatching {
        val items = JSONArray(tracks.map { it.raw })
        PlaybackStore.sendCommand("play_playlist", jsonObjectOf(
            "items" to items,
            "start" to startIndex,
            "sourceId" to source,
            "sourceName" to (playlistName ?: source),
            "shuffle" to false
        ))
    }
}
