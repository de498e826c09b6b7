/*
 * Drives Home and Search as a user would, through MainActivity, and reads the engine's answers
 * through ScreenTest's engine helper. Each test signs in with StandIns.startSignedIn and waits for
 * Quick picks. It then taps chips, genre tiles, suggestions, results or retry banners and checks
 * what shows or plays. Failures are forced by writing command names into the failing file, which
 * ScreenTest deletes after each test.
 */
package app.sona.music

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import app.library.PlaybackStore
import app.library.StandIns
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home and Search as a user does them, through MainActivity and the engine stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class HomeSearchTest : ScreenTest() {
    /**
     * The heading that quotes the query in curly quotes shows the results page has loaded for this
     * query.
     */
    private fun search(query: String) {
        type(query)
        submit()
        waitFor("for \u201c$query\u201d")
    }

    @Test fun homeChipFiltersAndAQuickPickPlays() {
        StandIns.startSignedIn(ctx).use {
            waitFor("Quick picks")
            tap("Focus")
            waitFor("Focus \u00b7")
            val picks = engine("sona_quick_picks") as JSONArray
            // Takes the first quick pick whose title differs from what is already playing, so the
            // tap has to change the playing track.
            tapPlays((0 until picks.length()).map { picks.getJSONObject(it).getString("title") }.first { it != PlaybackStore.playbackState.value.track?.title })
        }
    }

    @Test fun aGenreTileListsItsSongsAndOnePlays() {
        StandIns.startSignedIn(ctx).use {
            waitFor("Quick picks")
            // The genre tiles lie below the first screen, so the first scrollable list is scrolled
            // until the Genres heading is composed.
            rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText("Genres"))
            // last = true taps the last Jazz node on screen, not the first.
            tap("Jazz", last = true)
            waitFor("for \u201cJazz\u201d")
            waitFor("Consectetur Blues")
            tapPlays("Consectetur Blues")
        }
    }

    @Test fun aSearchedShowOpensWithItsEpisodesAndOnePlays() {
        StandIns.startSignedIn(ctx).use {
            waitFor("Quick picks")
            search("Stub Hour")
            waitFor("Podcasts")
            tap("The Stub Hour", last = true)
            waitFor("Episode 4: Listener Questions, Stubbed")
            tapPlays("Episode 2: The Art of the Mock")
        }
    }

    @Test fun homeRetriesAfterTheEngineFails() {
        // Moods fail throughout, so a "Chill" on screen can only be get_home's chip.
        failing.writeText("[\"get_home\", \"get_moods\"]")
        StandIns.startSignedIn(ctx).use {
            waitFor("Couldn't load Home. Tap to retry.")
            // Home has failed, so no Chill chip may be on screen yet.
            assertEquals(0, count("Chill"))
            // Only get_moods keeps failing, so the retry's get_home call can succeed.
            failing.writeText("[\"get_moods\"]")
            tap("Couldn't load Home. Tap to retry.")
            waitFor("Chill")
            assertEquals(0, count("Couldn't load Home", true))
        }
    }

    @Test fun suggestionSetsTheQueryAndAResultPlays() {
        StandIns.startSignedIn(ctx).use {
            waitFor("Quick picks")
            // Picks whichever of the two songs is not already playing, for the same reason as the
            // quick pick above.
            val title = listOf("Prelude in Sample Major", "Nocturne for Null").first { it != PlaybackStore.playbackState.value.track?.title }
            // Typing only the first word brings up suggestions; the full title is expected among
            // them in lower case, and tapping it makes that lower-case text the query.
            type(title.substringBefore(' '))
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
            // The retry is done only when the error is gone and a result is shown, so both are
            // awaited together.
            until { count("Couldn't load the songs", true) == 0 && count("Dolor Sit Amet (Studio Session)") > 0 }
            // A query that matches nothing: the page keeps its field and heading, with no songs and no error.
            search("qwxyz")
            // A query that matches nothing must leave no Top result and no earlier song on the
            // page.
            until { count("Top result") + count("Dolor Sit Amet (Studio Session)") == 0 }
            assertEquals(0, count("Couldn't load the songs", true))
        }
    }
}
