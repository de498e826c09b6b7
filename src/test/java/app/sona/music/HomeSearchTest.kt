package app.sona.music

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import app.library.PlaybackStore
import app.library.StandIns
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home and Search as a user does them, through MainActivity and the engine stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class HomeSearchTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    /** The engine stand-in fails the commands listed here (see pom.xml, ENCORE_STUB_FAIL). */
    private val failing = File("target/stubs/engine-fail.json")

    @After fun healEngine() { failing.delete() }

    private fun count(text: String, substring: Boolean = false) = rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().size
    private fun waitFor(text: String) = until { count(text, true) > 0 }
    /** Lets the app's threads and the main looper run until the condition holds (20 s at most). */
    private fun until(condition: () -> Boolean) {
        repeat(200) { if (condition()) return; rule.mainClock.advanceTimeBy(100); Thread.sleep(100); rule.waitForIdle() }
        dump(); throw AssertionError("not reached")
    }
    private fun dump() = println("DUMP: " + rule.onAllNodes(androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(androidx.compose.ui.semantics.SemanticsProperties.Text), true).fetchSemanticsNodes().map { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].joinToString() } + " track=" + PlaybackStore.artwork.value.track)
    private fun tap(text: String) = rule.onAllNodes(hasText(text)).onFirst().performClick()
    private fun engine(name: String) = runBlocking { PlaybackStore.sendCommand(name, JSONObject()) }

    private fun queueTitles(): List<String> = (engine("get_queue") as JSONObject).getJSONArray("items").let { items -> (0 until items.length()).map { items.getJSONObject(it).getString("title") } }

    /**
     * Taps the song and waits for a new queue holding it to start in the engine, and for the mini
     * player to show the track playing (the stand-in's songs are seconds long, so it may be a later one).
     */
    private fun tapPlays(title: String) {
        val before = queueTitles()
        tap(title)
        until {
            val queue = queueTitles()
            val now = PlaybackStore.artwork.value.track?.title
            queue != before && title in queue && now in queue && count(now!!) > 0
        }
    }

    private fun search(query: String) {
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput(query)
        rule.onAllNodes(hasSetTextAction()).onFirst().performImeAction()
        waitFor("for \u201c$query\u201d")
    }

    @Test fun homeChipFiltersAndAQuickPickPlays() {
        StandIns.startSignedIn(ctx).use {
            waitFor("Quick picks")
            tap("Focus")
            waitFor("Focus \u00b7")
            val picks = engine("sona_quick_picks") as JSONArray
            tapPlays((0 until picks.length()).map { picks.getJSONObject(it).getString("title") }.first { it != PlaybackStore.artwork.value.track?.title })
        }
    }

    @Test fun homeRetriesAfterTheEngineFails() {
        // Moods fail throughout, so a "Chill" on screen can only be get_home's chip.
        failing.writeText("[\"get_home\", \"get_moods\"]")
        StandIns.startSignedIn(ctx).use {
            waitFor("Couldn't load Home. Tap to retry.")
            assertEquals(0, count("Chill"))
            failing.writeText("[\"get_moods\"]")
            tap("Couldn't load Home. Tap to retry.")
            waitFor("Chill")
            assertEquals(0, count("Couldn't load Home", true))
        }
    }

    @Test fun suggestionSetsTheQueryAndAResultPlays() {
        StandIns.startSignedIn(ctx).use {
            waitFor("Quick picks")
            val title = listOf("Prelude in Sample Major", "Nocturne for Null").first { it != PlaybackStore.artwork.value.track?.title }
            rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput(title.substringBefore(' '))
            waitFor(title.lowercase())
            tap(title.lowercase())
            waitFor("for \u201c${title.lowercase()}\u201d")
            waitFor("Top result")
            tapPlays(title)
        }
    }

    @Test fun failedThenEmptySearches() {
        StandIns.startSignedIn(ctx).use {
            waitFor("Quick picks")
            failing.writeText("[\"search_page\"]")
            search("dolor")
            waitFor("Couldn't load the songs. Tap to retry.")
            failing.delete()
            tap("Couldn't load the songs. Tap to retry.")
            until { count("Couldn't load the songs", true) == 0 && count("Dolor Sit Amet (Studio Session)") > 0 }
            // A query that matches nothing: the page keeps its field and heading, with no songs and no error.
            rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("qwxyz")
            rule.onAllNodes(hasSetTextAction()).onFirst().performImeAction()
            waitFor("for \u201cqwxyz\u201d")
            until { count("Top result") + count("Dolor Sit Amet (Studio Session)") == 0 }
            assertEquals(0, count("Couldn't load the songs", true))
        }
    }
}
