/*
 * Maps an integer index to one fixed action, so each instance serves as a parameterless callback
 * chosen by number. Index 0 builds the native core, first honouring a pending library wipe. Other
 * indices send playback commands, flip shared flags, start an update check or produce values. Any
 * index outside 0 to 21, negative ones included, reaches the final branch.
 */
package app.library

import android.content.Context
import java.io.File
import uniffi.encore_ffi.CoreConfig
import uniffi.encore_ffi.EncoreCore

/**
 * Branches that only perform an action fall through to the closing return Unit; only some branches
 * return their own value.
 */
class TaskDispatcher(private val `index`: Int) : () -> Any? {
    override fun `invoke`(): Any? {
    if (`index` == 0) {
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
        }
        return Unit
    }
}
