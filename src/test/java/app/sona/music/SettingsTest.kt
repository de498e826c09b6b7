/*
 * Drives the Settings tab end to end under Robolectric. Each test starts a signed-in session with
 * StandIns.startSignedIn, taps and fills controls by their on-screen text through the ScreenTest
 * helpers, and waits for the resulting messages. Behaviour is steered by the JSON passed at start,
 * or later through StandIns.settings, and results are cross-checked by querying the engine
 * directly. emptyTheLibrary runs after each test. The update tests set RewindUpdater.state to
 * InitialUpdateState before starting the session, so the check begins from its initial state.
 */
package app.sona.music

import android.app.Application
import android.content.Intent
import app.library.PlaybackStore
import app.library.RewindUpdater
import app.library.InitialUpdateState
import app.library.SessionManager
import app.library.StandIns
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import androidx.lifecycle.Lifecycle
import org.junit.Test
import android.provider.Settings
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioTrack

/** The Settings tab's jobs, through the screens and the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class SettingsTest : ScreenTest() {
    /**
     * Start options that put the signed-in account in the owners list.
     * theAccountShowsAndSignOutReturnsToTheWall passes an empty list instead.
     */
    private val owner = JSONObject().put("owners", JSONArray().put("listener@rewind.example"))
    /** The imports and the Mac's sync add playlists; the library is emptied for the tests after. */
    @After fun emptyTheLibrary() { engine("reset_start", JSONObject().put("resetApp", true)) }
    /**
     * Maps the engine's lib_playlists reply, a JSON array of objects, to their name fields in
     * order. getString throws if an entry lacks a name, which fails the calling test.
     */
    private fun playlistNames() = (engine("lib_playlists") as JSONArray).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("name") } }

    @Test fun theAccountShowsAndSignOutReturnsToTheWall() {
        StandIns.startSignedIn(ctx, JSONObject().put("owners", JSONArray())).use {
            tap("Settings")
            waitFor("listener@rewind.example")
            // With an empty owners list, no Users row may appear at all.
            assertEquals(0, count("Users"))
            tap("Sign out")
            // The first tap opens a confirmation, and this second tap signs out on this device.
            tap("Sign out from this device")
            waitFor("Continue with Google")
            // Checks that the stored session was removed, not only that the screen changed.
            assertNull(SessionManager.prefs.getString("session", null))
        }
    }

    @Test fun ownersSeeTheAccountsUsers() {
        StandIns.startSignedIn(ctx, owner).use {
            tap("Settings")
            waitFor("Users")
            tap("Users")
            // The header shows the user count after a middle dot, and one user is expected here.
            waitFor("Users \u00b7 1")
            waitFor("Sam Listener")
        }
    }

    @Test fun playlistLinksImportIntoTheLibrary() {
        StandIns.startSignedIn(ctx).use {
            tap("Settings")
            fill("music.youtube.com/playlist?list=\u2026", "https://music.youtube.com/playlist?list=PLstub_focus_blocks")
            // last = true taps the last node matching Import rather than the first.
            tap("Import", last = true)
            waitFor("Imported \u201cFocus Blocks\u201d")
            // fill finds the field by its current text, so each later fill names the link typed
            // before rather than the hint.
            fill("https://music.youtube.com/playlist?list=PLstub_focus_blocks", "https://open.spotify.com/playlist/2bFakeLateNight0000000")
            tap("Import", last = true)
            // This link reports a song count instead of a name. The engine check below confirms
            // that both playlists landed.
            waitFor("Imported 6 of 6 songs.")
            assertTrue(playlistNames().containsAll(listOf("Focus Blocks", "Late Night Stubs")))
            fill("https://open.spotify.com/playlist/2bFakeLateNight0000000", "https://open.spotify.com/playlist/3cFakeSecretMix0000000")
            tap("Import", last = true)
            // A third link is expected to fail with an error message.
            waitFor("Couldn't import")
        }
    }

    @Test fun spotifyLinksSyncsAndUnlinks() {
        StandIns.startSignedIn(ctx).use {
            tap("Settings")
            fill("open.spotify.com/user/\u2026", "https://open.spotify.com/user/hidden.listener")
            tap("Link Spotify")
            // The private profile shows an error, yet Sync now still appears, so the link stays in
            // place and Unlink is needed before trying the next profile.
            waitFor("That Spotify profile or playlist is private.")
            waitFor("Sync now")
            tap("Unlink")
            waitFor("Spotify unlinked.")
            fill("https://open.spotify.com/user/hidden.listener", "https://open.spotify.com/user/demo.listener")
            tap("Link Spotify")
            // The first sync adds 3 playlists. Syncing again with nothing new reports the same 3
            // as updated.
            waitFor("Synced: 3 new playlists, 0 updated.")
            assertTrue(playlistNames().containsAll(listOf("Road Trip Stubs", "Sunday Fallbacks")))
            waitFor("Sync now")
            tap("Sync now")
            waitFor("Synced: 0 new playlists, 3 updated.")
        }
    }

    @Test fun linkToTheMacPairsSyncsAndUnlinks() {
        StandIns.startSignedIn(ctx).use {
            tap("Settings")
            tap("Link to your Mac")
            fill("6-digit code", "111111")
            tap("Link")
            // A wrong code costs one try, and the message counts down the tries that remain.
            waitFor("Wrong code. Check each digit on the Mac; 2 tries left.")
            fill("111111", "482913")
            tap("Link")
            // The correct code pairs, and the sync adds the other side's playlist to the library.
            waitFor("Linked with Studio Mac \u00b7 macos.")
            assertTrue("Mac Mix" in playlistNames())
            tap("Unlink")
            waitFor("On the Mac, click Link phone")
            fill("482913", "000000")
            // Each tap waits until no Linking… text remains, so the three wrong attempts are
            // counted one after another rather than overlapping.
            repeat(3) { tap("Link"); until { count("Linking\u2026") == 0 } }
            waitFor("Wrong code, and no tries left.")
            // Once the tries are used up, another attempt reports the code as expired.
            tap("Link")
            waitFor("That code expired.")
            // The address is from a range reserved for documentation, so nothing answers there.
            fill("Mac address (only if it isn't found), e.g. 192.168.1.5:47410", "192.0.2.7:47410")
            tap("Link")
            waitFor("Couldn't find the Mac.")
            engine("sync_unpair")
        }
    }

    @Test fun wrappedYearsRetryAndAnEmptyYear() {
        // The year comes from the device clock, so the expected messages follow the current and
        // previous year.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // fail_wrapped 500 makes the first load fail. StandIns.settings with an empty object is
        // called before Retry, and the load then succeeds with no plays.
        StandIns.startSignedIn(ctx, JSONObject().put("fail_wrapped", 500)).use {
            tap("Settings")
            tap("Rewind Wrapped")
            waitFor("Couldn't load your Wrapped.")
            StandIns.settings(JSONObject())
            tap("Retry")
            waitFor("Nothing listened to in $year yet.")
            // The icon just before the year heading is expected to step back one year.
            tapIconBefore("Your listening in $year")
            waitFor("Nothing listened to in ${year - 1} yet.")
        }
    }

    @Test fun theUpdateCardAndPillAskForTheInstall() {
        val app = ctx as Application
        // Installs are not allowed, so tapping Update has to lead to the platform's permission
        // screen first.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        RewindUpdater.state.value = InitialUpdateState
        StandIns.startSignedIn(ctx).use {
            tap("Settings")
            waitFor("Rewind 4.8.0 is out")
            // Exactly one Update to 4.8.0 label must be on screen.
            assertEquals(1, count("Update to 4.8.0"))
            // The card's own check hides its Update button for a moment: tap until the prompt shows.
            until { count("Update") == 2 && runCatching { tap("Update", last = true) }.isSuccess && count("Allow Rewind to install the update", true) > 0 }
            // The started activity is the platform screen for allowing installs from unknown
            // sources for this app.
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
            // A status broadcast with no extras must end in the failure message.
            app.sendBroadcast(Intent(app, UpdateStatusReceiver::class.java))
            waitFor("Update didn't work")
        }
    }

    @Test fun aRequiredUpdateGatesTheAppAndPausesPlayback() {
        RewindUpdater.state.value = InitialUpdateState
        // Registers realTime as an audio data listener for this test. It is removed after the
        // session closes.
        ShadowAudioTrack.addAudioDataListener(realTime)
        StandIns.startSignedIn(ctx).use {
            waitFor("Quick picks")
            engine("play_playlist", JSONObject().put("items", engine("sona_quick_picks")).put("start", 0))
            // Waits until both the UI store and the engine report playing, so the pause checked
            // below is a real change.
            until { PlaybackStore.playbackState.value.isPlaying && (engine("get_playback") as JSONObject).optBoolean("playing") }
            // The account check on the app's next resume says this version is too old.
            StandIns.settings(JSONObject().put("update_required", true).put("min_version", "4.8.0"))
            // Stepping down to STARTED and back to RESUMED replays a resume, which is when the
            // account check runs.
            it.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            waitFor("This needs 4.8.0 or newer.")
            until { !(engine("get_playback") as JSONObject).optBoolean("playing") }
            // Paused on the first song, not played through.
            assertEquals(0, (engine("get_queue") as JSONObject).getInt("currentIndex"))
        }
        ShadowAudioTrack.removeAudioDataListener(realTime)
    }
}
