/*
 * Downloads a release APK and hands it to Android's package installer, reporting each stage
 * through RewindUpdater.updateState. The download runs first, and the state becomes UpdateError if
 * it throws or yields nothing. Otherwise the state becomes UpdateInstalling, a full-install
 * session receives the file, and commit reports its result by broadcast to UpdateStatusReceiver.
 * Any failure while setting up or writing the session abandons the session and sets UpdateError.
 */
package app.library

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log
import app.sona.music.UpdateStatusReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements a suspending function of a CoroutineScope, so an instance can be passed wherever such
 * a block is expected; kinds other than 0 just return Unit.
 */
internal class InstallRunner(
    private val input: Any?,
    private val extra: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    // kind 0 downloads the release and installs it.
    override suspend fun invoke(scope: CoroutineScope): Any? =
        when (kind) {
            0 -> downloadAndInstall(input as ReleaseInfo, extra as Context)
            else -> Unit
        }

    private suspend fun downloadAndInstall(release: ReleaseInfo, context: Context) {
        // runCatching turns any exception from the download into a logged null, so both failure
        // forms take the same error path.
        val apk = runCatching { RewindUpdater.downloadUpdate(release, context) }
            .onFailure { Log.w("RewindUpdate", "download failed: ${it.message}") }
            .getOrNull()
        if (apk == null) {
            RewindUpdater.updateState.value =
                UpdateError("The download didn't finish. Try again.", release)
            return
        }
        RewindUpdater.updateState.value = UpdateInstalling(release)
        val packageInstaller = context.packageManager.packageInstaller
        // -1 means no session exists yet, so the failure handler below abandons only a session
        // that was really created.
        var sessionId = -1
        runCatching {
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            params.setAppPackageName(context.packageName)
            sessionId = packageInstaller.createSession(params)
            // The declared write length is the file size, and fsync flushes the bytes to disk
            // before commit.
            packageInstaller.openSession(sessionId).use { session ->
                session.openWrite("rewind.apk", 0, apk.length()).use { out ->
                    apk.inputStream().use { input -> input.copyTo(out) }
                    session.fsync(out)
                }
                // The result comes back by broadcast rather than from this call. Using sessionId
                // as the request code keeps each session's PendingIntent separate, and
                // FLAG_MUTABLE lets the installer add its status extras.
                session.commit(
                    PendingIntent.getBroadcast(
                        context,
                        sessionId,
                        Intent(context, UpdateStatusReceiver::class.java)
                            .setAction("app.sona.music.UPDATE_STATUS"),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
                    ).intentSender,
                )
            }
        }.onFailure { err ->
            Log.w("RewindUpdate", "install failed: ${err.message}")
            if (sessionId >= 0) {
                // A failure to abandon is ignored, so the user still sees the error state.
                runCatching { packageInstaller.abandonSession(sessionId) }
            }
            RewindUpdater.updateState.value =
                UpdateError("Android couldn't start the install. Try again.", release)
        }
    }
}
