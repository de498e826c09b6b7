/*
 * Checks a remote JSON manifest for a newer Android build, downloads the APK into the cache,
 * verifies its SHA-256 and hands it to the system package installer. Each step is published
 * through one StateFlow. checkForUpdate runs on the caller's thread, while startUpdateCheck and
 * installUpdate move the work onto a shared IO scope. All entry points read and write the same
 * updateState, and check and install both refuse to start while a download or install is recorded
 * there. parseManifest stands between network text and ReleaseInfo, and downloadUpdate is the step
 * that writes bytes to disk.
 */
package app.library

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

object RewindUpdater {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later checks or installs
     * can still be started.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val updateState = MutableStateFlow<UpdateState>(InitialUpdateState)

    /**
     * What observers read; UpdateStatusReceiver also writes the install result here.
     */
    val state = updateState

    /**
     * parseManifest rejects a download URL whose host is not in this set or whose scheme is not
     * https.
     */
    private val allowedHosts = setOf(
        "publisher.example",
        "publisher-app.example",
    )

    /**
     * Blocks on network I/O, so it must not run on the main thread; startUpdateCheck is the
     * wrapper that moves it to IO. It returns the same value it stores in updateState.
     */
    fun checkForUpdate(): UpdateState {
        // Don't clobber an in-flight download / install.
        val current = updateState.value
        // In that case, or when the state changed since it was read, the stored state is returned
        // as is and no request is made.
        if (current is UpdateProgress || current is UpdateInstalling || !updateState.compareAndSet(current, UpdateChecking)) return updateState.value

        val result = runCatching {
            // Together with the no-cache header, the timestamp makes every request URL distinct,
            // so an intermediate cache cannot serve a stale manifest.
            val ts = System.currentTimeMillis()
            val conn = URL("https://publisher-app.example/rewind/updates.json?t=$ts").openConnection() as HttpURLConnection
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000
            conn.setRequestProperty("Cache-Control", "no-cache")
            try {
                // A non-200 status yields null, which ends up as the same connection error as a
                // thrown exception or a manifest that fails validation.
                if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                    null
                } else {
                    conn.inputStream.bufferedReader().readText().let(::parseManifest)
                }
            } finally {
                conn.disconnect()
            }
        }
        result.exceptionOrNull()?.let { Log.w("RewindUpdate", "check failed: ${it.message}") }

        val release = result.getOrNull()
        val next = when {
            release == null -> UpdateError("Couldn't reach the website. Check your connection.", null)
            // Only a code strictly above 32 counts as newer: code 33 gives UpdateAvailable, and
            // code 32 gives UpdateUpToDate.
            release.code > 32 -> UpdateAvailable(release)
            else -> UpdateUpToDate
        }
        // An install started meanwhile has replaced UpdateChecking; its state is kept.
        updateState.compareAndSet(UpdateChecking, next)
        return updateState.value
    }

    /**
     * Must run off the main thread. Earlier files in the updates folder are deleted first, so only
     * one APK is kept. Throws on a non-200 status, an I/O failure or a hash mismatch.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun downloadUpdate(release: ReleaseInfo, context: Context): File {
        val dir = File(context.cacheDir, "updates")
        dir.mkdirs()
        dir.listFiles()?.forEach { it.delete() }  // drop earlier downloads

        val file = File(dir, "rewind-update.apk")
        val conn = URL(release.url).openConnection() as HttpURLConnection
        conn.connectTimeout = 15_000
        conn.readTimeout = 60_000
        try {
            if (conn.responseCode != HttpURLConnection.HTTP_OK)
                throw IllegalStateException("HTTP ${conn.responseCode}")

            // Uses Content-Length when the server sends a positive value. Otherwise it falls back
            // to the manifest size, which optLong makes 0 when absent; in that case no progress is
            // reported.
            val total = conn.contentLengthLong.takeIf { it > 0 } ?: release.size
            val digest = MessageDigest.getInstance("SHA-256")

            FileOutputStream(file).use { output ->
                conn.inputStream.use { input ->
                    val buffer = ByteArray(65536)
                    var written = 0L
                    var lastFraction = 0f
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        // Hash as we write — no second read of the file.
                        output.write(buffer, 0, n)
                        digest.update(buffer, 0, n)
                        written += n
                        if (total > 0L) {
                            val fraction = (written.toFloat() / total).coerceIn(0f, 1f)
                            // Progress is published only after it grows by at least one percent. A
                            // 20 MB file read in 64 KiB chunks therefore emits about 100 updates
                            // instead of about 300.
                            if (fraction - lastFraction >= 0.01f) {
                                updateState.value = UpdateProgress(release, fraction)
                                lastFraction = fraction
                            }
                        }
                    }
                }
            }

            // The file is checked against the hash from the manifest.
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            // Digest bytes become two-digit lowercase hex and are compared case-insensitively, so
            // an uppercase manifest hash still matches. On a mismatch the written file is removed
            // before throwing.
            if (!actual.equals(release.sha256, ignoreCase = true)) {
                file.delete()
                throw IllegalStateException("checksum mismatch")
            }
        } finally {
            conn.disconnect()
        }
        return file
    }

    /**
     * Runs checkForUpdate on the IO scope; the returned Job lets a caller wait for or cancel it.
     */
    fun startUpdateCheck(): Job = scope.launch { checkForUpdate() }

    /**
     * Parses and validates a manifest. Anything that can't produce a usable [ReleaseInfo]
     * — malformed JSON, missing fields, or a download URL off the HTTPS allow-list — yields
     * null.
     */
    fun parseManifest(body: String): ReleaseInfo? {
        // A missing android object or required field throws inside runCatching and becomes null.
        // size and notes are optional and take optLong and optString defaults.
        return runCatching {
            val root = JSONObject(body)
            val android = root.getJSONObject("android")
            ReleaseInfo(
                version = android.getString("version"),
                code = android.getInt("code"),
                url = android.getString("url"),
                sha256 = android.getString("sha256"),
                size = android.optLong("size"),
                notes = android.optString("notes"),
            )
        }.getOrNull()?.takeIf { info ->
            val uri = runCatching { URI(info.url) }.getOrNull()
            // A URL that fails to parse, uses http, or names another host drops the whole release.
            uri != null && uri.scheme == "https" && uri.host in allowedHosts
        }
    }

    /**
     * Downloads, verifies, and hands off to the package installer. If the user hasn't
     * enabled “install unknown apps” for Rewind, routes them to the system settings page
     * for that instead, and sets the state to [UnknownSourcesPrompt].
     */
    fun installUpdate(release: ReleaseInfo, context: Context) {
        // Uses the application context because the coroutine outlives the caller and starts
        // activities with FLAG_ACTIVITY_NEW_TASK.
        val app = context.applicationContext
        val current = updateState.value
        // The state is set to progress before launching, so repeated calls during a download
        // return here.
        if (current is UpdateProgress || current is UpdateInstalling) return

        // If the permission is missing, the state stays UnknownSourcesPrompt even if opening the
        // settings screen throws, because runCatching swallows the error.
        if (!app.packageManager.canRequestPackageInstalls()) {
            updateState.value = UnknownSourcesPrompt(release)
            runCatching {
                app.startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:${app.packageName}"),
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            return
        }

        updateState.value = UpdateProgress(release, 0f)
        scope.launch {
            val result = runCatching {
                downloadUpdate(release, app)
                // Rebuilds the path downloadUpdate writes instead of using its return value, so
                // both must keep the same folder and file name.
                val apk = File(File(app.cacheDir, "updates"), "rewind-update.apk")
                updateState.value = UpdateInstalling(release)
                // The authority must match a FileProvider declared with this package-name suffix.
                // The read grant lets the installer open the private cache file.
                val uri = FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", apk)
                app.startActivity(
                    Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                )
            }
            result.exceptionOrNull()?.let { Log.w("RewindUpdate", "download failed: ${it.message}") }
            // After a successful hand-off the state goes back to UpdateAvailable. Any failure in
            // download, verification or launch becomes one generic error.
            updateState.value =
                if (result.isSuccess) UpdateAvailable(release)
                else UpdateError("Download failed. Check your connection and try again.", null)
        }
    }
}
