package app.library

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaySyncTest {
    @Test fun playsSavedAndRestored() {
        val file = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "listens.json")
        PlaySync.cacheFile = file
        SessionManager.sessionToken.value = "s"
        val play = PlayRecord("LOCAL:/x.mp3", "T", "A", null, 200, 5L, "liked", 41.6)
        PlaySync.ready = false
        PlaySync.updateTrack(play, true)
        assertFalse("nothing is written before the cache was read", file.exists())
        PlaySync.ready = true
        PlaySync.updateTrack(play, false)
        PlaySync.state.plays.clear()

        PlaySync.restoreState(JSONObject(file.readText()))

        assertEquals(mapOf(play.key() to PlayEntry(play, 0, true)), PlaySync.state.plays.toMap())
    }
}
