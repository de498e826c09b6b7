/*
 * Plays engine songs through the bound PlaybackService's ExoPlayer and checks that Now Playing,
 * the lyrics, menus and the media session reach both the engine and the player. Most tests sign
 * in, play a song from the search page with playAndOpen, then poll with until while comparing
 * get_playback, get_queue or the server's state against the player and PlaybackStore.
 * Robolectric's AudioTrack takes audio at once, so every test installs realTime first. Position
 * and play-length checks therefore rest on real time passing.
 */
package app.sona.music

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.swipeDown
import android.content.Intent
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performTouchInput
import app.library.PlaybackSettings
import app.library.PlaybackStore
import app.library.StandIns
import java.io.File
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowAudioTrack
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The player: the service's ExoPlayer carrying out the engine's commands, Now Playing, lyrics and video. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class PlaybackTest : ScreenTest() {
    /**
     * Added before each test and removed after it, so the sleeping listener slows only the tests
     * in this class.
     */
    @Before fun playInRealTime() = ShadowAudioTrack.addAudioDataListener(realTime)
    @After fun stopRealTime() = ShadowAudioTrack.removeAudioDataListener(realTime)

    /**
     * The ExoPlayer of the service StandIns bound last; it is only there after startSignedIn.
     */
    private val player get() = StandIns.playbackService.exoPlayer
    /**
     * Positions and durations here are in seconds; they are compared below with the player's
     * milliseconds divided by 1000.
     */
    private fun playback() = engine("get_playback") as JSONObject
    private fun song(query: String) = (engine("search_page", JSONObject().put("query", query)) as JSONObject).getJSONArray("songs").getJSONObject(0)

    /** Plays the song from Home's search page and opens Now Playing from the mini player. */
    private fun playAndOpen(title: String) {
        type(title)
        submit()
        waitFor("Top result")
        tapPlays(title)
        // Taps the mini player, the last node with the playing title; that title may differ from
        // title because songs are seconds long.
        tap(PlaybackStore.playbackState.value.track!!.title, last = true)
        waitFor("Up next")
    }

    /** Taps the seek bar at a fraction of its width: the bar sits just above the position labels. */
    private fun seekBarTap(fraction: Float) {
        // Matches position labels such as 1:05.
        val time = Regex("^\\d+:\\d\\d$")
        val labels = rule.onAllNodes(SemanticsMatcher("a time") { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { time.matches(it.text) } })
            .fetchSemanticsNodes().takeLast(2).map { it.boundsInRoot }
        // The tap lands 11 dp above the labels' top, turned into pixels; at density 2 that is 22
        // px above.
        val y = labels[0].top - 11 * ctx.resources.displayMetrics.density
        // x spans from the left label's left edge to the right label's right edge; with edges at
        // 20 and 380, fraction 0.5 taps x = 200.
        rule.onAllNodes(isRoot())[0].performTouchInput { click(Offset(labels[0].left + (labels[1].right - labels[0].left) * fraction, y)) }
    }

    @Test fun theEnginesSongPlaysAndTheControlsDriveIt() {
        StandIns.startSignedIn(ctx).use {
            waitFor("Quick picks")
            playAndOpen("Packet Loss")
            // The service's player has the engine's file and plays it.
            until { player.currentMediaItem?.localConfiguration?.uri?.path?.let { File(it).length() > 0 } == true && player.playWhenReady }
            // Play/pause is second before the Up next tab (previous, play/pause, next).
            tapIconBefore("Up next", 1)
            // Paused has to show in the engine, the service's player and the store.
            until { !playback().getBoolean("playing") && !player.playWhenReady && !PlaybackStore.playbackState.value.playing }
            seekBarTap(0.5f)
            // After the tap on the middle, the engine's position must be within half a second of
            // half the duration, and the player's must be within half a second of the engine's.
            until { abs(playback().getDouble("position") - playback().getDouble("duration") / 2) < 0.5 && abs(player.currentPosition / 1000.0 - playback().getDouble("position")) < 0.5 }
            val before = playback().getJSONObject("now").getString("title")
            // Counting back from Up next, index 0 is next; the title must change, show on screen,
            // and keep playing.
            tapIconBefore("Up next", 0)
            until { playback().getJSONObject("now").getString("title").let { it != before && count(it) > 0 } && player.playWhenReady }
        }
    }

    @Test fun aLyricLineSeeksAndTheVideoSwitchAsksForTheStream() {
        StandIns.startSignedIn(ctx).use {
            waitFor("Quick picks")
            playAndOpen("Hello World")
            tapIconBefore("Up next", 1)
            until { !player.playWhenReady }
            tap("Lyrics")
            waitFor("I printed my heart to the screen")
            tap("I printed my heart to the screen")
            // The tapped line must seek the engine to 4.2 s, within 0.01, and the player to 4200
            // ms, within 300.
            until { abs(playback().getDouble("position") - 4.2) < 0.01 && abs(player.currentPosition - 4200) < 300 }
            tap("Video")
            // Video mode swaps the player's item for one whose URI path contains -video-.
            until { PlaybackSettings.player?.currentMediaItem?.localConfiguration?.uri?.path?.contains("-video-") == true }
            tap("Song")
            until { !PlaybackSettings.videoMode.value }
        }
    }

    @Test fun anUnplayableFileReportsPlaybackFailed() {
        val folder = File(ctx.filesDir, "broken").apply { mkdirs() }
        // A file of one repeated byte, with a name the folder scan reads as artist and title but
        // with no playable audio.
        File(folder, "Nobody - Broken Take.mp3").writeBytes(ByteArray(2048) { 7 })
        val local = (engine("add_local_folder", JSONObject().put("path", folder.path)) as JSONObject).getJSONArray("songs")
        // The scan takes the title from the file name, so the song is found as Broken Take.
        val broken = (0 until local.length()).map { local.getJSONObject(it) }.first { it.getString("title") == "Broken Take" }
        StandIns.startSignedIn(ctx).use {
            engine("play_playlist", JSONObject().put("items", JSONArray().put(broken)).put("start", 0))
            waitFor("Playback failed")
            assertTrue(!playback().getBoolean("playing"))
        }
    }

    @Test fun notificationControlsGoToTheEngine() {
        val songs = JSONArray().put(song("Zero Latitude")).put(song("Checksum Dreams"))
        StandIns.startSignedIn(ctx).use {
            engine("play_playlist", JSONObject().put("items", songs).put("start", 0))
            until { player.currentMediaItem != null }
            // The session's player is what the media notification drives.
            val sessionPlayer = StandIns.playbackService.sessions.single().player
            // The calls go to the session's player, not the screen, and the engine's queue index
            // has to follow.
            sessionPlayer.seekToNext()
            until { (engine("get_queue") as JSONObject).getInt("currentIndex") == 1 && count("Checksum Dreams") > 0 }
            sessionPlayer.seekToPrevious()
            until { (engine("get_queue") as JSONObject).getInt("currentIndex") == 0 }
        }
    }

    @Test fun aSongsMenuStartsItsRadio() {
        StandIns.startSignedIn(ctx).use {
            waitFor("Quick picks")
            type("Buffer Underrun")
            submit()
            waitFor("Top result")
            // A long press opens the song's menu; its item starts the song's radio.
            rule.onAllNodes(hasText("Buffer Underrun") and !hasSetTextAction()).onFirst().performTouchInput { longClick() }
            // Three or more Buffer Underrun nodes mean the menu is open; its item is the last of
            // them.
            until { count("Buffer Underrun") >= 3 }
            tap("Buffer Underrun", last = true)
            // The queue's source name and first item show that the radio started from this song.
            until { (engine("get_queue") as JSONObject).let { it.optJSONObject("source")?.optString("name") == "Buffer Underrun radio" && it.getJSONArray("items").getJSONObject(0).getString("title") == "Buffer Underrun" } }
        }
    }

    @Test fun nowPlayingSharesAddsToAPlaylistAndClosesOnASwipeDown() {
        StandIns.startSignedIn(ctx).use {
            waitFor("Quick picks")
            playAndOpen("Localhost Nights")
            val now = PlaybackStore.playbackState.value.track!!
            // After the artist: like, share, add to playlist.
            tapIconAfter(now.artist, 1, last = true)
            // Drains every activity the application started; the share sheet is an ACTION_CHOOSER
            // whose wrapped Intent carries the title in its text.
            val started = generateSequence { shadowOf(ctx as android.app.Application).nextStartedActivity }.toList()
            assertTrue(started.any { it.action == Intent.ACTION_CHOOSER &&
                it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains(now.title) })
            // Index 2 after the artist is add to playlist.
            tapIconAfter(now.artist, 2, last = true)
            waitFor("Add to playlist")
            tap("New playlist")
            waitFor("Playlist name")
            // The name field is the last text field on screen, after the search field.
            rule.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performTextReplacement("Swiped")
            tap("Create")
            // The new playlist must hold exactly one song, the one playing.
            until { (engine("lib_playlists") as JSONArray).let { a -> (0 until a.length()).any { a.getJSONObject(it).getString("name") == "Swiped" && a.getJSONObject(it).getInt("count") == 1 } } }
            // A swipe from 600 px above Up next to 600 px below closes Now Playing.
            rule.onAllNodes(hasText("Up next")).onFirst().performTouchInput { swipeDown(startY = top - 600f, endY = top + 600f) }
            until { count("Up next") == 0 }
        }
    }

    @Test fun aPlayIsRecordedUploadedAndCountedInWrapped() {
        StandIns.startSignedIn(ctx).use {
            waitFor("Quick picks")
            playAndOpen("Static Riot")
            until { player.playWhenReady && playback().getBoolean("playing") }
            // Plays at least 3 s of real time, because the recorded play must have secs >= 3.
            Thread.sleep(3000)
            tapIconBefore("Up next", 1)
            until { !playback().getBoolean("playing") }
            rule.onAllNodes(hasText("Up next")).onFirst().performTouchInput { swipeDown(startY = top - 600f, endY = top + 600f) }
            until { count("Up next") == 0 }
            tap("Settings")
            tap("Rewind Wrapped")
            // Opening Wrapped uploads what is pending, as the 3-minute sync does, then shows the year.
            waitFor("On repeat")
            // The server's state keeps the uploaded listens per account, under the one the sign-in
            // produced.
            val plays = StandIns.state().getJSONObject("listens").getJSONArray("listener@rewind.example")
            // Exactly one uploaded play of Static Riot is expected, lasting 3 s or more.
            assertTrue((0 until plays.length()).map { plays.getJSONObject(it) }.single { it.getString("title") == "Static Riot" }.getInt("secs") >= 3)
        }
    }
}
