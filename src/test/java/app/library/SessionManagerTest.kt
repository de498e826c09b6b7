package app.library

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test fun storedUserReadBack() {
        val stored = JSONObject().put("email", "a@b.example").put("name", "").put("owner", true).toString()
        assertEquals(User("a@b.example", null, null, true), SessionManager.userFromJson(JSONObject(stored)))
    }

    @Test fun signOutEverywhereForgetsSessionAndListens() {
        val prefs = ctx.getSharedPreferences("account", Context.MODE_PRIVATE)
        prefs.edit().putString("session", "s").putString("user", "{}").putString("spotify", "x").commit()
        SessionManager.prefs = prefs
        SessionManager.sessionToken.value = "s"
        PlaySync.cacheFile = File(ctx.filesDir, "listens.json")
        PlaySync.ready = true
        PlaySync.updateTrack(PlayRecord("id", "t", "a", null, 100, 1L, "other", 30.0), true)
        assertTrue(PlaySync.cacheFile.exists())

        SessionManager.clearSession(true)

        assertNull(SessionManager.sessionToken.value)
        assertNull(prefs.getString("session", null))
        assertNull(prefs.getString("spotify", null))
        assertTrue(prefs.getBoolean("wipe_library", false))
        assertTrue(PlaySync.state.plays.isEmpty())
        assertFalse(PlaySync.cacheFile.exists())
    }
}
