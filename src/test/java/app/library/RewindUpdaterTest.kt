/*
 * These tests cover RewindUpdater, which reads a release manifest, downloads the APK, checks it
 * against the manifest's SHA-256 and hands it to the system installer, publishing each stage in
 * RewindUpdater.state. Because state is shared between tests, each one resets StandIns and sets
 * state back to InitialUpdateState. The tests cover manifest parsing with its https host
 * allow-list and update detection by version code. They also cover hash checking, installing with
 * and without permission to install unknown apps, and installer results delivered through
 * UpdateStatusReceiver.
 */
package app.library

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInstaller
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.sona.music.UpdateStatusReceiver
import java.security.MessageDigest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RewindUpdaterTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before fun fresh() {
        StandIns.reset()
        RewindUpdater.state.value = InitialUpdateState
    }

    /**
     * Builds a manifest whose android entry has version 4.8.0, code 33 and sha256 "ab". extra is
     * spliced in before the closing brace to add fields such as size.
     */
    private fun manifest(url: String, extra: String = "") =
        """{"android":{"version":"4.8.0","code":33,"url":"$url","sha256":"ab"$extra}}"""

    @Test fun releaseRejectedOffTheHttpsAllowList() {
        // A well-formed manifest on the allowed https host becomes a Release, with size 10 taken
        // from extra and the last field empty.
        assertEquals(Release("4.8.0", 33, "https://publisher.example/r.apk", "ab", 10, ""), RewindUpdater.parseManifest(manifest("https://publisher.example/r.apk", ""","size":10""")))
        // Plain http, another host, or a missing code (the last case) all make parseManifest
        // return null.
        assertNull(RewindUpdater.parseManifest(manifest("http://publisher.example/rewind.apk")))
        assertNull(RewindUpdater.parseManifest(manifest("https://elsewhere.example/rewind.apk")))
        assertNull(RewindUpdater.parseManifest("""{"android":{"version":"4.8.0","url":"https://publisher.example/a.apk","sha256":"ab"}}"""))
    }

    @Test fun checkFindsNewerRelease() {
        // Code 33 is reported as an update while code 32 counts as up to date, so the comparison
        // is by version code.
        val found = RewindUpdater.checkForUpdate() as UpdateAvailable
        assertEquals(33, found.release.code)
        StandIns.settings(JSONObject().put("update_code", 32))
        assertEquals(UpdateUpToDate, RewindUpdater.checkForUpdate())
        StandIns.settings(JSONObject().put("update_url", "https://elsewhere.example/rewind.apk"))
        // A manifest URL off the allow-list makes the check return UpdateError rather than quietly
        // reporting up to date.
        assertTrue(RewindUpdater.checkForUpdate() is UpdateError)
    }

    @Test fun downloadIsCheckedAgainstSha256() {
        val release = (RewindUpdater.checkForUpdate() as UpdateAvailable).release
        val apk = RewindUpdater.downloadUpdate(release, app)
        // The lowercase hex SHA-256 of the downloaded file must equal the release's sha256.
        val sha = MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
        assertEquals(release.sha256, sha)
        // With a wrong hash the download fails, and the file from the first download is gone
        // afterwards. A failed check therefore leaves no APK at that path.
        assertTrue(runCatching { RewindUpdater.downloadUpdate(release.copy(sha256 = "00"), app) }.isFailure)
        assertFalse(apk.exists())
    }

    @Test fun installHandsTheApkToTheInstaller() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val release = (RewindUpdater.checkForUpdate() as UpdateAvailable).release
        RewindUpdater.installUpdate(release, app)
        // installUpdate works in the background. The loop waits up to 100 × 50 ms (5 s) while the
        // state still shows progress or installing.
        repeat(100) { if (RewindUpdater.state.value is UpdateProgress || RewindUpdater.state.value is UpdateInstalling) Thread.sleep(50) }
        // After the hand-off the state returns to UpdateAvailable. An ACTION_VIEW intent for an
        // APK content URI from the app's FileProvider authority has been started.
        assertEquals(UpdateAvailable(release), RewindUpdater.state.value)
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/vnd.android.package-archive", view.type)
        assertEquals("app.sona.music.fileprovider", view.data!!.authority)
    }

    @Test fun installWithoutPermissionAsksForIt() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val release = (RewindUpdater.checkForUpdate() as UpdateAvailable).release
        RewindUpdater.installUpdate(release, app)
        // Without install permission, installUpdate stops at UnknownSourcesPrompt and opens the
        // settings screen for managing unknown app sources.
        assertEquals(UnknownSourcesPrompt(release), RewindUpdater.state.value)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
    }

    @Test fun installResultsFromThePackageInstaller() {
        val release = Release("4.8.0", 33, "https://publisher.example/r.apk", "ab", 10, "")
        fun deliver(status: Int, extra: Intent.() -> Unit = {}) {
            // Sends an install status broadcast to UpdateStatusReceiver, then idles the main
            // looper so the receiver has run before the assertions.
            app.sendBroadcast(Intent(app, UpdateStatusReceiver::class.java).setAction("app.sona.music.UPDATE_STATUS").putExtra(PackageInstaller.EXTRA_STATUS, status).apply(extra))
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        // The state starts as UpdateInstalling, and the expected UpdateError below carries this
        // same release.
        RewindUpdater.state.value = UpdateInstalling(release)
        // Pending user action must start the confirmation intent carried in EXTRA_INTENT.
        deliver(PackageInstaller.STATUS_PENDING_USER_ACTION) { putExtra(Intent.EXTRA_INTENT, Intent("android.content.pm.action.CONFIRM_INSTALL")) }
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", shadowOf(app).nextStartedActivity.action)
        deliver(PackageInstaller.STATUS_FAILURE) { putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "no space") }
        // A failure turns the installer's status message into "Install stopped: " followed by that
        // message.
        assertEquals(UpdateError("Install stopped: no space", release), RewindUpdater.state.value)
        deliver(PackageInstaller.STATUS_SUCCESS)
        // Success moves the state to UpdateUpToDate.
        assertEquals(UpdateUpToDate, RewindUpdater.state.value)
    }
}
