/*
 * Launches MainActivity under Robolectric after StandIns has set up sign-in and bound playback,
 * then lets the Compose UI settle. It taps each text listed in the click system property, then
 * prints every text node and draws the window into a PNG. The compose rule starts empty because
 * ActivityScenario launches the activity. Native graphics mode lets the decor view draw real
 * pixels into the bitmap.
 */
package app.sona.music

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.library.StandIns
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a user would: MainActivity under Robolectric, against the stand-ins. It lets
 * the UI settle, taps the texts given in -Dclick (comma-separated, in order), then prints the text
 * on screen and saves target/screen.png. Run it with `mvn -B -ntp test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    /**
     * An empty rule attaches to the activity that ActivityScenario starts, so its node queries see
     * MainActivity.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Thirty rounds of a 100 ms sleep plus waitForIdle give about 3 seconds for the UI to settle.
     */
    private fun settle() = repeat(30) { Thread.sleep(100); rule.waitForIdle() }

    @Test fun start() {
        StandIns.useSignInStandIn(ctx)
        // let discards the binding result, and use closes the scenario when the test ends.
        StandIns.bindPlaybackService(ctx).let { ActivityScenario.launch(MainActivity::class.java) }.use { scenario ->
            settle()
            // An absent property becomes an empty string and blank pieces are dropped, so with no
            // click list nothing is tapped.
            System.getProperty("click").orEmpty().split(',').filter { it.isNotBlank() }.forEach { text ->
                println("=== Tap \"$text\"")
                // Matching is by substring on the trimmed text, and only the first match is
                // tapped.
                rule.onAllNodes(hasText(text.trim(), substring = true)).onFirst().performClick()
                settle()
            }
            // Uses the unmerged tree so that texts inside merged parents are listed one by one.
            val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
            println("=== On screen:\n" + texts.joinToString("\n"))
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bmp))
                // The path is relative to the working directory, and quality 100 is passed to the
                // PNG encoder.
                File("target/screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("=== Saved target/screen.png (${view.width}x${view.height})")
            }
        }
    }
}
