/*
 * Starts MainActivity under Robolectric in three ways and checks which screen comes up: the
 * sign-in wall, a shell restored from the stored account, and the debuggable-build extras that
 * skip sign-in and play a video. Each test resets the API server and wires sign-in through
 * StandIns. It then binds a PlaybackService before the launch, because Robolectric binds no
 * service by itself.
 */
package app.sona.music

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.library.StandIns
import android.app.Activity
import app.library.SessionManager
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.junit.Rule
import android.content.Intent
import android.content.pm.ApplicationInfo
import app.library.PlaybackSettings
import app.library.PlaybackStore
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Returns once any node holds text as a substring; after 20,000 ms the rule's waitUntil times
     * out and fails the test.
     */
    private fun waitFor(text: String) = rule.waitUntil(20_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun signInWallThenShell() {
        StandIns.reset()
        StandIns.useSignInStandIn(ctx)
        // The service is bound before the launch so the activity's controller can reach it; let
        // only orders the two calls, and use closes the scenario at the end.
        StandIns.bindPlaybackService(ctx).let { ActivityScenario.launch(MainActivity::class.java) }.use {
            waitFor("Continue with Google")
            rule.onNodeWithText("Continue with Google", substring = true).performClick()
            waitFor("Library")
            rule.onNodeWithText("Settings").assertExists()
        }
    }

    @Test fun storedSessionOpensTheShell() {
        StandIns.reset()
        StandIns.useSignInStandIn(ctx)
        // An earlier run signed in: the session and the user are in the account prefs.
        runBlocking { SessionManager.signInWithGoogle(Robolectric.buildActivity(Activity::class.java).setup().get()) }
        // With the in-memory token and user cleared, only what signInWithGoogle left in the
        // account prefs remains, so reaching Library shows the session was read back from there.
        SessionManager.sessionToken.value = null
        SessionManager.currentUser.value = null
        StandIns.bindPlaybackService(ctx).let { ActivityScenario.launch(MainActivity::class.java) }.use {
            waitFor("Library")
            rule.onNodeWithText("Continue with Google", substring = true).assertDoesNotExist()
        }
    }

    @Test fun debuggableBuildsSkipSignInAndPlayAVideo() {
        StandIns.reset()
        StandIns.useSignInStandIn(ctx)
        val start = Intent(ctx, MainActivity::class.java).putExtra("no_signin", true).putExtra("play_video", "Static Riot")
        // A release build ignores both extras.
        StandIns.bindPlaybackService(ctx).let { ActivityScenario.launch<MainActivity>(start) }.use { waitFor("Continue with Google") }
        // The launch above, without this flag, still had to stop at the sign-in wall; the same
        // Intent with the flag set must skip it.
        ctx.applicationInfo.flags = ctx.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        StandIns.bindPlaybackService(ctx).let { ActivityScenario.launch<MainActivity>(start) }.use {
            waitFor("Library")
            // The song is looked up among videos after 3 s, played, and shown as a video.
            rule.waitUntil(20_000) {
                // Each poll idles the main looper by 100 ms so delayed work posted to it, such as
                // the 3 s lookup, gets to run.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                PlaybackSettings.videoMode.value && PlaybackStore.playbackState.value.track?.title?.startsWith("Static Riot") == true
            }
            // Video mode is a shared setting, so it is turned off before the test ends.
            PlaybackSettings.setVideoMode(false)
        }
    }
}
