/*
 * These tests cover PlaySync's play tracking: which plays and imports get uploaded, and what stays
 * after a successful, refused or failed upload. They also cover saving and restoring the local
 * cache and the yearly wrapped summary. Before each test a user is signed in and the cache file is
 * placed in the activity's files dir and marked ready. The in-memory plays, imports and
 * now-playing track are then cleared. Tests read what the server received from StandIns.state(),
 * keyed by the signed-in user's email.
 */
package app.library

import android.app.Activity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListensTest {
    /**
     * 1,750,000,000,000 ms falls in 2025 UTC, the year wrappedForAYear asks for. The
     * 1,700,000,000,000 ms used there falls in 2023 and must be left out.
     */
    private val at2025 = 1_750_000_000_000L

    @Before fun signedIn() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        StandIns.useSignInStandIn(activity)
        StandIns.reset()
        runBlocking { SessionManager.signInWithGoogle(activity) }
        PlaySync.cacheFile = File(activity.filesDir, "listens.json")
        PlaySync.ready = true
        // Engine events still queued from earlier tests would record their song first.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        PlaySync.nowPlayingState.track = null
        PlaySync.state.plays.clear()
        PlaySync.state.imports.clear()
    }

    /**
     * Only the id, listened seconds and timestamp vary; every other PlayRecord field is fixed.
     */
    private fun play(id: String, secs: Double, at: Long = at2025) = PlayRecord(id, "T $id", "A", null, 200, at, "liked", secs)

    private fun serverPlays() = StandIns.state().getJSONObject("listens").optJSONArray(SessionManager.currentUser.value!!.email).let(::list)

    @Test fun playsAreUploadedAndFinishedOnesDropped() {
        // The second argument of updateTrack marks a track as still playing. After upload,
        // finished plays are dropped and playing ones are kept.
        PlaySync.updateTrack(play("a", 41.6), false)
        PlaySync.updateTrack(play("LOCAL:/music/b.mp3", 30.0), true)
        PlaySync.addImport(12, "https://open.spotify.com/playlist/x", "Mix")

        runBlocking { PlaySync.uploadPending() }

        val sent = serverPlays().associate { it.getString("id") to it.getInt("secs") }
        // 41.6 seconds arrives as 42, so seconds are rounded, not truncated.
        assertEquals(42, sent["a"])
        // The local track's id still starts with LOCAL:, but no sent id contains a slash, so the
        // file path is not sent as it stands.
        assertEquals(30, sent.entries.single { it.key.startsWith("LOCAL:") }.value)
        assertTrue(sent.keys.none { it.contains("/") })
        // The import of a Spotify playlist URL reaches the server with source "spotify".
        assertEquals("spotify", list(StandIns.state().getJSONObject("imports").getJSONArray(SessionManager.currentUser.value!!.email)).single().getString("source"))
        // Only the still-playing local track remains, with sent = 30 recording the seconds already
        // uploaded for it. Imports are cleared once sent.
        assertEquals(listOf(PlayEntry(play("LOCAL:/music/b.mp3", 30.0), 30, false)), PlaySync.state.plays.values.toList())
        assertTrue(PlaySync.state.imports.isEmpty())
    }

    @Test fun refusedBatchIsNotResent() {
        StandIns.settings(JSONObject().put("fail_listens", 400))
        PlaySync.updateTrack(play("done", 50.0), false)
        PlaySync.updateTrack(play("playing", 20.0), true)
        runBlocking { PlaySync.uploadPending() }
        // A 400 counts as a refused batch. The finished play is dropped and the playing one keeps
        // sent = 20, so neither batch is uploaded again.
        assertEquals(listOf("playing" to 20), PlaySync.state.plays.values.map { it.play.id to it.sent })
    }

    @Test fun failedBatchStaysPendingAndSaved() {
        StandIns.settings(JSONObject().put("fail_listens", 500))
        PlaySync.updateTrack(play("a", 50.0), false)
        runBlocking { PlaySync.uploadPending() }
        // A 500 leaves the play pending with sent 0, and it is still in the saved cache for a
        // later retry.
        assertEquals(0, PlaySync.state.plays.values.single().sent)
        assertEquals(1, JSONObject(PlaySync.cacheFile.readText()).getJSONArray("plays").length())
    }

    @Test fun playsSavedAndRestored() {
        val p = play("LOCAL:/x.mp3", 41.6)
        // ready = false stands for the cache not having been read yet, when no write may happen.
        PlaySync.ready = false
        PlaySync.cacheFile.delete()
        PlaySync.updateTrack(p, true)
        assertTrue("nothing is written before the cache was read", !PlaySync.cacheFile.exists())
        PlaySync.ready = true
        PlaySync.updateTrack(p, false)
        PlaySync.state.plays.clear()

        PlaySync.restoreState(JSONObject(PlaySync.cacheFile.readText()))

        // The map was cleared before restoreState, so this equality only holds if the entry was
        // rebuilt from the saved file, keyed by PlayRecord.key().
        assertEquals(mapOf(p.key() to PlayEntry(p, 0, true)), PlaySync.state.plays.toMap())
    }

    @Test fun wrappedForAYear() {
        PlaySync.updateTrack(play("a", 120.0), false)
        PlaySync.updateTrack(play("b", 60.0, at = 1_700_000_000_000L), false)
        runBlocking { PlaySync.uploadPending(); PlaySync.fetchWrapped(2025) }
        // Only play "a" falls in 2025, so the summary counts 1 play.
        assertEquals(1, PlaySync.wrappedResult.value!!.getInt("plays"))
        StandIns.settings(JSONObject().put("fail_wrapped", 500))
        runBlocking { PlaySync.fetchWrapped(2025) }
        // A 500 from the wrapped request sets wrappedFailed.
        assertTrue(PlaySync.wrappedFailed.value)
    }
}
