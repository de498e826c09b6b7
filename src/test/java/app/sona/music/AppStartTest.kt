package app.sona.music

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.library.StandIns
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    private fun waitFor(text: String) = rule.waitUntil(20_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun signInWallThenShell() {
        StandIns.reset()
        StandIns.useSignInStandIn(ctx)
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Continue with Google")
            rule.onNodeWithText("Continue with Google", substring = true).performClick()
            waitFor("Library")
            rule.onNodeWithText("Settings").assertExists()
        }
    }

    @Test fun storedSessionOpensTheShell() {
        val user = JSONObject().put("email", "listener@rewind.example").put("name", "Sam Listener")
        ctx.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("session", "stored").putString("user", user.toString()).commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Library")
            rule.onNodeWithText("Continue with Google", substring = true).assertDoesNotExist()
        }
    }
}
