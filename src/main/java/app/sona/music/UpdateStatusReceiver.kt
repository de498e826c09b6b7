package app.sona.music

import app.library.RewindUpdater
import app.library.UpdateError
import app.library.UpdateInstalling
import app.library.UpdateUpToDate
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build

class UpdateStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The release is read before state is overwritten so an error can keep it. It is null
        // unless an install was in progress.
        val installingRelease = (RewindUpdater.state.value as? UpdateInstalling)?.release
        // A missing status counts as a failure.
        when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
            PackageInstaller.STATUS_SUCCESS -> RewindUpdater.state.value = UpdateUpToDate
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                val confirmIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) else @Suppress("DEPRECATION") intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                // NEW_TASK is needed because a receiver context has no activity task.
                val confirm = confirmIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Without a confirmation intent, state is left unchanged.
                if (confirm != null) {
                    runCatching {
                        context.startActivity(confirm)
                    }.onFailure {
                        RewindUpdater.state.value = UpdateError("Open Rewind and tap Update again.", installingRelease)
                    }
                }
            }

            else -> {
                // With no status message, the failure is shown as a cancellation.
                val statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                RewindUpdater.state.value = UpdateError(statusMessage?.let { "Install stopped: $it" } ?: "The install was cancelled.", installingRelease)
            }
        }
    }
}
