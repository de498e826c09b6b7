/*
 * Maps an integer index to one fixed action, so each instance serves as a parameterless callback
 * chosen by number. Index 0 builds the native core, first honouring a pending library wipe. Other
 * indices send playback commands, flip shared flags, start an update check or produce values. Any
 * index outside 0 to 20, negative ones included, does nothing.
 */
package app.library

import android.content.Context
import java.io.File
import uniffi.encore_ffi.CoreConfig
import uniffi.encore_ffi.EncoreCore
import java.util.UUID
import kotlin.random.Random
import app.library.PlaybackStore.addSheetTrack

/**
 * Branches that only perform an action fall through to the closing return Unit; only some branches
 * return their own value.
 */
class TaskDispatcher(private val index: Int) : () -> Any? {
    override fun invoke(): Any? {
    if (index == 0) {
            val context = PlaybackStore.appContext!!
    val libRoot = File(context.filesDir, "library")
            val streamDir = File(context.cacheDir, "stream")
            val account = context.getSharedPreferences("account", Context.MODE_PRIVATE)
            // The flag is removed synchronously with commit, and only after the deletions, so an
            // interrupted wipe runs again on the next call.
            if (account.getBoolean("wipe_library", false)) {
                libRoot.deleteRecursively()
                streamDir.deleteRecursively()
                File(context.filesDir, "Music").deleteRecursively()
                File(context.filesDir, "listens.json").delete()
                account.edit().remove("wipe_library").commit()
            }
            libRoot.mkdirs()
            streamDir.mkdirs()
            // Both directories exist before the core receives their absolute paths, and uiMounted
            // is called on the new instance before it is returned.
            return EncoreCore(CoreConfig(libRoot.absolutePath, streamDir.absolutePath, null), RustEventBridge(), null).also { it.uiMounted() }
        } else if (index == 1) {
    PlaybackController.launchEngineCommand("toggle_pause")
        } else if (index == 2) {
    PlaybackController.launchEngineCommand("next_track")
        } else if (index == 3) {
    PlaybackSettings.videoFullScreen.value = false
        } else if (index == 4) {
    PlaybackSettings.videoFullScreen.value = false
        } else if (index == 5) {
    PlaybackSettings.videoFullScreen.value = true
        } else if (index == 6) {
    PlaybackController.launchEngineCommand("prev_track")
        } else if (index == 7) {
    PlaybackController.launchEngineCommand("prev_track")
        } else if (index == 8) {
    PlaybackController.launchEngineCommand("toggle_pause")
        } else if (index == 9) {
    PlaybackController.launchEngineCommand("next_track")
        } else if (index == 10) {
    RewindUpdater.startUpdateCheck()
        } else if (index == 11) {
    SessionManager.usersSheetOpen.value = true
        } else if (index == 12) {
    // Reads debugMode without using the value; this branch returns Unit.
    PlaybackController.debugMode
        } else if (index == 13) {
    SessionManager.usersSheetOpen.value = false
        } else if (index == 14) {
    addSheetTrack.value = null
        } else if (index == 15) {
    PlaybackController.launchEngineCommand("toggle_pause")
        } else if (index == 16) {
    PlaybackController.launchEngineCommand("next_track")
        } else if (index == 17) {
    return UUID.randomUUID().toString()
        } else if (index == 18) {
    return null
        } else if (index == 19) {
    return null
        } else if (index == 20) {
    // nextInt(2147418112) yields 0 to 2147418111, so adding 65536 gives 65536 to 2147483647, which
    // is Int.MAX_VALUE and cannot overflow.
    return (Random.nextInt(2147418112) + 65536)
        }
        return Unit
    }
}
