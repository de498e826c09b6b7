package app.library

import android.content.Intent
import kotlin.system.exitProcess

class AccountResetCoroutine(private val forgetAccounts: Boolean) : suspend () -> Unit {
    override suspend fun invoke() {
        // Each command is best-effort: a failure does not stop the steps after it.
        runCatching {
            PlaybackStore.sendCommandWithoutArgs("sync_leave_account")
        }
        // Without forgetAccounts, only the sync leave runs and the process keeps going.
        if (forgetAccounts) {
            runCatching {
                PlaybackStore.sendCommandWithoutArgs("forget_accounts")
            }
            runCatching {
                PlaybackStore.sendCommandWithoutArgs("sign_out")
            }
            // Relaunch the app's launcher activity in a fresh task, then end this process.
            val context = PlaybackStore.appContext!!
            // If there is no launch intent, nothing is started, but the process still exits.
            context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?.component
                ?.let { context.startActivity(Intent.makeRestartActivityTask(it)) }
            exitProcess(0)
        }
    }

}
