/*
 * These tests run commands through PlaybackStore.sendCommand against the engine and check what
 * comes back: search results, a created playlist appearing in the library, engine errors raised as
 * CoreException, and player events reaching commandHandler. The send helper initialises
 * PlaybackStore with the application context before every command and blocks until the reply. The
 * reply is a JSONObject or a JSONArray depending on the command.
 */
package app.library

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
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
import uniffi.encore_ffi.CoreException

@RunWith(RobolectricTestRunner::class)
class EngineTest {
    private fun send(name: String, args: JSONObject = JSONObject()) = runBlocking {
        PlaybackStore.init(ApplicationProvider.getApplicationContext<Application>())
        PlaybackStore.sendCommand(name, args)
    }

    @Test fun searchReturnsMatchingSongs() {
        val songs = (send("search_page", JSONObject().put("query", "a")) as JSONObject).optJSONArray("songs").parseSongs()
        assertTrue(songs.isNotEmpty())
        // The first word of a real title is reused as the query, so at least that song should
        // match. Every hit must then contain the word in its title, artist or album, ignoring
        // case.
        val word = songs.first().title.split(" ").first()
        val hits = (send("search_page", JSONObject().put("query", word)) as JSONObject).optJSONArray("songs").parseSongs()
        assertTrue(hits.all { (it.title + it.artist + it.album).contains(word, ignoreCase = true) })
    }

    @Test fun createdPlaylistShowsInLibrary() {
        val created = send("lib_playlist_create", JSONObject().put("name", "Road trip").put("description", ""))
        // Creation may answer either with an object holding the id or with the id itself, so both
        // shapes are accepted.
        val id = (created as? JSONObject)?.optString("id") ?: created.toString()
        val names = list(send("lib_playlists") as JSONArray).associate { it.getString("id") to it.getString("name") }
        assertEquals("Road trip", names[id])
    }

    @Test fun engineErrorComesBackAsCoreException() {
        val error = runCatching { send("lib_playlist_delete", JSONObject().put("id", "no-such-list")) }.exceptionOrNull()
        // Deleting an unknown playlist id must throw the engine's CoreException rather than return
        // an error value.
        assertTrue(error is CoreException)
    }

    @Test fun playerEventReachesTheHandler() {
        val got = mutableListOf<JSONObject>()
        PlaybackStore.commandHandler = { got += it as JSONObject }
        val songs = (send("search_page", JSONObject().put("query", "a")) as JSONObject).optJSONArray("songs")
        send("play_playlist", JSONObject().put("items", songs).put("start", 0).put("sourceName", "Search"))
        // Player events reach the handler through the main looper, so it is drained before looking
        // for the load event.
        shadowOf(Looper.getMainLooper()).idle()
        val load = got.last { it.optString("type") == "load" }
        // The load event's url is a local file path. A non-zero length shows the track was
        // actually written out for playback.
        assertTrue(File(load.getString("url")).length() > 0)
        // The handler is cleared so later tests do not keep adding events to this list.
        PlaybackStore.commandHandler = null
    }
}
