/*
 * Exercises the Library tab end to end through MainActivity: playlists, likes, downloads and local
 * music files. Songs, likes and playlists are often set up through the engine before
 * startSignedIn. The tests then tap rows, header buttons and their unlabelled icons. Results are
 * checked in the engine's own answers (lib_playlists, lib_liked_ids, downloads_snapshot) and in
 * PlaybackStore's flows. Listing command names in the failing file lets tests check that the
 * screen reports the error and keeps or undoes the change.
 */
package app.sona.music

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.library.PlaybackStore
import app.library.StandIns
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Library tab, collection pages, playlists, likes, downloads and local files, through the screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class LibraryTest : ScreenTest() {
    /**
     * Turns an engine command's JSON array into a list of objects.
     */
    private fun songs(name: String, args: JSONObject = JSONObject()) =
        (engine(name, args) as JSONArray).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
    /**
     * Returns the first song of the search page for a query; tests take its videoId, title or
     * artists to set up state.
     */
    private fun search(query: String) = (engine("search_page", JSONObject().put("query", query)) as JSONObject).getJSONArray("songs").getJSONObject(0)

    @Test fun playlistCreatedFilledEmptiedAndDeleted() {
        val song = search("Zero Latitude")
        // Liking by title before the app starts puts the song among Liked songs, where the Library
        // tab shows it.
        engine("lib_like", JSONObject().put("songs", JSONArray().put(song.getString("title"))))
        StandIns.startSignedIn(ctx).use {
            tap("Library")
            tap("New playlist")
            waitFor("Playlist name")
            type("Night drive")
            tap("Create")
            // Liked songs: the row's first icon opens the add-to-playlist panel, where a playlist takes the song.
            waitFor("Zero Latitude")
            tapIconAfter("Zero Latitude")
            waitFor("Add to playlist")
            until { count("Night drive") > 0 }
            tap("Night drive")
            waitFor("Added to Night drive")
            tap("Playlists")
            waitFor("Night drive")
            tap("Night drive")
            waitFor("Delete")
            waitFor("Zero Latitude")
            // The header: Play starts the page's songs, Download keeps them, Remove download drops them.
            tapPlays("Play", "Zero Latitude")
            tap("Download")
            waitFor("Remove download")
            // Remove download appears only after the download finishes, so the store's downloaded
            // ids can be checked without another wait.
            assertTrue(song.getString("videoId") in PlaybackStore.downloadedIds.value)
            tap("Remove download")
            waitFor("Download")
            // Searches the JSON text of the done list, so the id only has to be absent as a
            // substring.
            until { song.getString("videoId") !in (engine("downloads_snapshot") as JSONObject).getJSONArray("done").toString() }
            // A row of a library playlist removes its song from the playlist (the mini player still shows it).
            tapIconAfter("Zero Latitude")
            // A count of 1 leaves only the mini player's copy of the title, and the engine must
            // report the playlist with zero songs.
            until { songs("lib_playlists").first { it.getString("name") == "Night drive" }.getInt("count") == 0 && count("Zero Latitude") == 1 }
            tap("Delete")
            waitFor("Delete \u201cNight drive\u201d?")
            // The last Delete on screen is the dialog's confirm button, not the header's.
            tap("Delete", last = true)
            until { songs("lib_playlists").none { it.getString("name") == "Night drive" } }
        }
    }

    @Test fun likeShowsAtOnceAndIsUndoneWhenTheEngineFails() {
        val song = search("Checksum Dreams")
        val id = song.getString("videoId")
        StandIns.startSignedIn(ctx).use {
            // The song is queued and started through the engine directly, so the mini player shows
            // it without a tap.
            engine("play_playlist", JSONObject().put("items", JSONArray().put(song)).put("start", 0))
            waitFor("Checksum Dreams")
            // The mini player, the last on screen, opens Now Playing.
            tap("Checksum Dreams", last = true)
            waitFor("Lyrics")
            // Whatever the starting state, the test only expects the tap to flip it.
            val liked = id in PlaybackStore.likedIds.value
            // The heart is the first icon after the now-playing artist.
            tapIconAfter(song.getString("artists"), 0, last = true)
            // Both the store and the engine's liked ids must have flipped.
            until { (id in PlaybackStore.likedIds.value) != liked && (id in engine("lib_liked_ids").toString()) != liked }
            // With both like commands failing, the next tap has to show the error and leave the
            // store at the state reached above, !liked.
            failing.writeText("[\"lib_like\", \"lib_unlike\"]")
            tapIconAfter(song.getString("artists"), 0, last = true)
            waitFor("Couldn't update your likes")
            assertEquals(!liked, id in PlaybackStore.likedIds.value)
        }
    }

    @Test fun likeOfAnOwnCopyNamesThatFile() {
        // The user's own file of a catalogue song, with the same title: the like is for the file.
        val dir = File(ctx.filesDir, "Copies").apply { mkdirs() }
        // Only the name matters: 4096 zero bytes give the file content, and the name supplies
        // artist and title.
        File(dir, "Home Band - Copy Paste Love.mp3").writeBytes(ByteArray(4096))
        // The folder is registered with the engine before the app starts.
        engine("add_local_folder", JSONObject().put("path", dir.path))
        val song = search("Home Band")
        StandIns.startSignedIn(ctx).use {
            engine("play_playlist", JSONObject().put("items", JSONArray().put(song)).put("start", 0))
            waitFor("Copy Paste Love")
            tap("Copy Paste Love", last = true)
            waitFor("Lyrics")
            tapIconAfter("Home Band", 0, last = true)
            // Waits until the engine's liked ids hold the videoId of song, the first search result
            // for Home Band.
            until { (engine("lib_liked_ids") as JSONArray).let { a -> song.getString("videoId") in (0 until a.length()).map(a::getString) } }
        }
    }

    @Test fun songDownloadShowsDoneAndIsRemoved() {
        val song = search("Velvet Variable")
        val id = song.getString("videoId")
        engine("lib_like", JSONObject().put("songs", JSONArray().put(song.getString("title"))))
        // Drops any download of this song left from before; runCatching swallows a failed removal,
        // and syncDownloads then refreshes the store.
        runCatching { engine("downloads_remove_song", JSONObject().put("videoId", id)) }
        runBlocking { PlaybackStore.syncDownloads() }
        StandIns.startSignedIn(ctx).use {
            tap("Library")
            waitFor("Velvet Variable")
            // The row's second icon is its download state: start, then done.
            tapIconAfter("Velvet Variable", 1)
            // Done means the id is in downloadedIds and no longer in downloadProgress.
            until { id in PlaybackStore.downloadedIds.value && id !in PlaybackStore.downloadProgress.value }
            tap("Downloads")
            // The Downloads page must show the row, and its empty-page hint must be gone.
            until { count("Velvet Variable") > 0 && count("Download songs from Now Playing", true) == 0 }
            tapIconAfter("Velvet Variable", 1)
            // The same icon, tapped again, removes the download from both the engine and the
            // store.
            until { id !in (engine("downloads_snapshot") as JSONObject).getJSONArray("done").toString() && id !in PlaybackStore.downloadedIds.value }
        }
    }

    @Test fun addedMusicFilesShowUnderLocalFiles() {
        // A file the audio picker hands back, named "Artist - Title" as the engine's scan reads it.
        val picked = File(ctx.cacheDir, "Field Band - Morning Take.mp3").apply { writeBytes(ByteArray(4096)) }
        StandIns.startSignedIn(ctx).use { scenario ->
            tap("Library")
            tap("Add music files")
            // Add music files has started an ACTION_OPEN_DOCUMENT request; the shadow answers it
            // with the picked file's Uri, as if the user had chosen it.
            scenario.onActivity { activity ->
                val request = shadowOf(activity).nextStartedActivityForResult
                assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            }
            waitFor("Morning Take")
            // The picked file is expected to be copied into filesDir/Music under its own name.
            assertTrue(File(ctx.filesDir, "Music/${picked.name}").exists())
        }
    }

    @Test fun refusedDeleteKeepsThePlaylist() {
        // The playlist exists before the app starts, and only its delete command is made to fail.
        engine("lib_playlist_create", JSONObject().put("name", "Keepers").put("description", ""))
        failing.writeText("[\"lib_playlist_delete\"]")
        StandIns.startSignedIn(ctx).use {
            tap("Library")
            tap("Playlists")
            waitFor("Keepers")
            tap("Keepers")
            waitFor("Delete")
            tap("Delete")
            waitFor("Delete \u201cKeepers\u201d?")
            tap("Delete", last = true)
            waitFor("Couldn't delete Keepers")
            // After the refused delete the engine still lists Keepers.
            assertTrue(songs("lib_playlists").any { it.getString("name") == "Keepers" })
        }
    }
}
