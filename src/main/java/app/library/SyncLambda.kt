package app.library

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
            3 -> v.u1_2.d(receiver as s1.c0_2, AppCallbacks(5))
            4 -> v.u1_2.d(receiver as s1.c0_2, AppCallbacks(5))
            else -> runCatching { AppContext.sendCommandWithoutArgs("switch_version") }
        }
    }
}
