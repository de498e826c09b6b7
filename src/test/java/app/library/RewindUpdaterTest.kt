package app.library

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RewindUpdaterTest {
    private fun manifest(url: String, extra: String = "") =
        """{"android":{"version":"4.8.0","code":33,"url":"$url","sha256":"ab"$extra}}"""

    @Test fun releaseFromManifest() {
        val r = RewindUpdater.parseManifest(manifest("https://publisher.example/rewind.apk", ""","size":10"""))!!
        assertEquals(Release("4.8.0", 33, "https://publisher.example/rewind.apk", "ab", 10, ""), r)
    }

    @Test fun releaseRejectedOffTheHttpsAllowList() {
        assertNull(RewindUpdater.parseManifest(manifest("http://publisher.example/rewind.apk")))
        assertNull(RewindUpdater.parseManifest(manifest("https://elsewhere.example/rewind.apk")))
        assertNull(RewindUpdater.parseManifest("""{"android":{"version":"4.8.0","url":"https://publisher.example/a.apk","sha256":"ab"}}"""))
        assertNull(RewindUpdater.parseManifest("not json"))
    }
}
