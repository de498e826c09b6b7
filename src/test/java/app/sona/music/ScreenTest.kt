package app.sona.music

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import app.library.PlaybackStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Rule
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** What the screen tests share: the started app's screen, the engine stand-in and waiting for both. */
abstract class ScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    protected val ctx: Context = ApplicationProvider.getApplicationContext()
    /** The engine stand-in fails the commands listed here (see pom.xml, ENCORE_STUB_FAIL). */
    protected val failing = File("target/stubs/engine-fail.json")

    @After fun healEngine() { failing.delete() }

    // Robolectric's AudioTrack takes audio at once, so songs would end as they start: each write
    // waits as long as its audio lasts, as a device's does.
    protected val realTime = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, format ->
        Thread.sleep(data.size * 1000L / (format.sampleRate * format.channelCount * 2))
    }

    protected fun count(text: String, substring: Boolean = false) = rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().size
    protected fun waitFor(text: String) = until { count(text, true) > 0 }

    /** Lets the app's threads, the main looper's clock and the UI clock run until the condition holds (20 s at most). */
    protected fun until(condition: () -> Boolean) {
        repeat(200) { if (condition()) return; rule.mainClock.advanceTimeBy(100); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(100); rule.waitForIdle() }
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), true).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].joinToString() }
        throw AssertionError("not reached; on screen: $texts")
    }

    /** Taps the n-th icon button before the first node showing text, counting back from it. */
    protected fun tapIconBefore(text: String, n: Int = 0) {
        val all = SemanticsMatcher("any node") { true }
        val nodes = rule.onAllNodes(all).fetchSemanticsNodes()
        val end = nodes.indexOfFirst { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        val icons = (end - 1 downTo 0).filter { i ->
            SemanticsActions.OnClick in nodes[i].config && nodes[i].config.getOrNull(SemanticsProperties.Text) == null
        }
        click(nodes[icons[n]].id)
    }

    /** Clicks the node by its id, so a node that shows up meanwhile (the update banner) shifts nothing. */
    private fun click(id: Int) = rule.onAllNodes(SemanticsMatcher("node $id") { it.id == id }).onFirst().performClick()

    /** Taps the first (or last) node showing text; the search field's own text doesn't count. */
    protected fun tap(text: String, last: Boolean = false) = rule.onAllNodes(hasText(text) and !hasSetTextAction())
        .let { if (last) it[it.fetchSemanticsNodes().size - 1] else it.onFirst() }.performClick()

    /** Taps the n-th icon button (a clickable without text) after the first (or last) node showing text, in screen order. */
    protected fun tapIconAfter(text: String, n: Int = 0, last: Boolean = false) {
        val all = SemanticsMatcher("any node") { true }
        val nodes = rule.onAllNodes(all).fetchSemanticsNodes()
        val shows = { i: Int -> nodes[i].config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        val start = if (last) nodes.indices.lastOrNull(shows) ?: -1 else nodes.indices.firstOrNull(shows) ?: -1
        check(start >= 0) { "no \"$text\" on screen" }
        val icons = (start + 1 until nodes.size).filter { i ->
            SemanticsActions.OnClick in nodes[i].config && nodes[i].config.getOrNull(SemanticsProperties.Text) == null
        }
        click(nodes[icons[n]].id)
    }
    /** Types into the text field that holds shown, or the first one after shown's placeholder. */
    protected fun fill(shown: String, text: String) {
        rule.waitForIdle()
        val all = SemanticsMatcher("any node") { true }
        val nodes = rule.onAllNodes(all).fetchSemanticsNodes()
        val start = nodes.indexOfFirst { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == shown } ||
            node.config.getOrNull(SemanticsProperties.EditableText)?.text == shown }
        check(start >= 0) { "no \"$shown\" on screen" }
        val field = nodes.drop(start).first { SemanticsActions.SetText in it.config }.id
        rule.onAllNodes(SemanticsMatcher("node $field") { it.id == field }).onFirst().performTextReplacement(text)
    }
    protected fun type(text: String) = rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(text)
    protected fun submit() = rule.onAllNodes(hasSetTextAction()).onFirst().performImeAction()
    protected fun engine(name: String, args: JSONObject = JSONObject()) = runBlocking {
        PlaybackStore.init(ctx as android.content.ContextWrapper)
        PlaybackStore.sendCommand(name, args)
    }

    private fun queueTitles(): List<String> = (engine("get_queue") as JSONObject).getJSONArray("items")
        .let { items -> (0 until items.length()).map { items.getJSONObject(it).getString("title") } }
    private fun loads() = (engine("get_playback") as JSONObject).getInt("generation")

    /**
     * Taps text (a song, or a Play button) and waits for the engine to load a new queue holding the
     * song, and for the mini player to show the track playing (the stand-in's songs are seconds
     * long, so it may be a later one).
     */
    protected fun tapPlays(text: String, song: String = text) {
        val before = loads()
        tap(text)
        until {
            val now = PlaybackStore.playbackState.value.track?.title
            loads() > before && song in queueTitles() && now in queueTitles() && count(now!!) > 0
        }
    }
}
