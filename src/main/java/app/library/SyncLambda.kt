package app.library

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import org.json.JSONArray

class SyncLambda(
    private val caseId: Int,
) {

    suspend operator fun invoke(receiver: Any?) {
        when (caseId) {
            // Failures of the core calls are ignored.
            0 -> runCatching {
                // A result that is not a JSON array leaves the queue unchanged, and duplicate ids
                // collapse into one set entry.
                val ids = AppContext.sendCommandWithoutArgs("lib_liked_ids") as? JSONArray
                if (ids != null) {
                    val set = (0 until ids.length()).map { ids.getString(it) }.toSet()
                    AppContext.queue.value = set
                }
            }
            1 -> runCatching { AppContext.refresh() }
            2 -> {
                runCatching { AppContext.sendCommandWithoutArgs("sync_now") }
                // The counter is bumped even when the sync command fails, because only the command
                // call is wrapped.
                AppContext.commandCount.value = AppContext.commandCount.value + 1
            }
            3 -> (receiver as PointerInputScope).detectTapGestures { AppCallbacks(5)(it) }
            4 -> (receiver as PointerInputScope).detectTapGestures { AppCallbacks(5)(it) }
            else -> runCatching { AppContext.sendCommandWithoutArgs("switch_version") }
        }
    }
}
