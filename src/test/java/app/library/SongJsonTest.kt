/*
 * Checks how engine JSON becomes songs and tracks: parseSong on single objects, parseSongs on
 * arrays (null included) and Item.toTrack on catalogue items. The literals and asserts here fix
 * the mappings those functions must keep.
 */
package app.library

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class SongJsonTest {
    @Test fun songFromEngineJson() {
        // Both id keys are present and videoId is expected to win; the empty album is expected
        // back as null, not as an empty string.
        val song = JSONObject("""{"videoId":"a1","video_id":"b2","title":"Song","artists":"Ann, Bo","album":"","isVideo":false}""").parseSong()!!
        assertEquals("a1", song.videoId)
        assertEquals("Ann, Bo", song.artist)
        assertNull(song.album)
        assertEquals(false, song.isVideo)
        // With no isVideo key the flag stays null instead of becoming false.
        assertNull(JSONObject("""{"video_id":"x","title":"t"}""").parseSong()!!.isVideo)
        // the engine's own JSON travels with the track, with video_id filled in
        assertEquals("a1", JSONObject("""{"videoId":"a1","title":"t"}""").parseSong()!!.browsePayload.getString("video_id"))
    }

    @Test fun entriesWithoutIdOrTitleAreDropped() {
        // Only the first and last entries carry an id, under either key, and a non-null title; the
        // bare 7 is skipped without an error.
        val songs = JSONArray("""[{"videoId":"a","title":"A"},{"videoId":"b"},{"title":"C"},{"videoId":"d","title":null},7,{"video_id":"e","title":"E"}]""").parseSongs()
        assertEquals(listOf("a", "e"), songs.map { it.videoId })
        assertFalse(null.parseSongs().any())
    }

    @Test fun onlySongsAndEpisodesBecomeTracks() {
        // The run that holds only a space is expected to drop out, which leaves "Ann, Bo".
        val raw = JSONObject("""{"artistRuns":[{"text":"Ann"},{"text":" "},{"text":"Bo"}]}""")
        val track = Item("song", "s1", "Title", "fallback", null, raw).toTrack()!!
        assertEquals("Ann, Bo", track.artist)
        assertEquals("fallback", Item("episode", "e1", "Ep", "fallback", "art", JSONObject()).toTrack()!!.artist)
        assertNull(Item("playlist", "p1", "List", "", null, raw).toTrack())
    }
}
