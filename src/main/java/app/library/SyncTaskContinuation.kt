/*
 * Runs one of several background jobs, chosen by caseIndex, as a suspend lambda. invoke builds a
 * fresh instance through create and starts invokeSuspend at once. Each case calls a suspending
 * function with the instance itself as its continuation, and returns COROUTINE_SUSPENDED when that
 * call suspends. When the callee finishes, invokeSuspend runs again with its result, and
 * resumeState tells the case that the call was already made. The file-level suppressions allow
 * extending the library-internal SuspendLambda.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.library

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class SyncTaskContinuation(
    arity: Int,
    completion: Continuation<Any?>?,
    private val caseIndex: Int,
) : SuspendLambda(arity, completion), (Any?, Any?) -> Any? {
    /**
     * 0 before a case's call, 1 once the call is issued, and 2 in case 7 after collection starts.
     * Case 8 holds its argument here instead.
     */
    private var resumeState: Int = 0

    /**
     * Only case 8 carries the argument, which is copied into resumeState. value must then be a
     * Number, or the cast throws.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        if (caseIndex == 8) {
            val next = SyncTaskContinuation(2, completion as Continuation<Any?>, 8)
            next.resumeState = (value as Number).toInt()
            return next
        }
        return SyncTaskContinuation(2, completion as Continuation<Any?>, caseIndex)
    }

    /**
     * p2 must be the caller's Continuation. The job starts running on the calling thread before
     * invoke returns.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        if (caseIndex == 3) {
            // This task loops forever, so it always reports suspension.
            (create(p1, p2 as Continuation<*>) as SyncTaskContinuation).invokeSuspend(Result.success(Unit))
            return COROUTINE_SUSPENDED
        }
        return (create(p1, p2 as Continuation<*>) as SyncTaskContinuation).invokeSuspend(Result.success(Unit))
    }

    /**
     * getOrThrow in each case rethrows a failure reported by the resumed callee, which ends the
     * job.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        var suspended: Any? = Unit
        when (caseIndex) {
            0 -> {
                result.getOrThrow()
                if (resumeState == 0) {
                    resumeState = 1
                    if ((SessionManager::syncSpotify).startCoroutineUninterceptedOrReturn(this) == COROUTINE_SUSPENDED) suspended = COROUTINE_SUSPENDED
                }
                return suspended
            }
            1 -> {
                result.getOrThrow()
                if (resumeState == 0) {
                    resumeState = 1
                    // A resume finds resumeState at 1, skips the call and goes straight to
                    // pruning.
                    if ((PlaybackStore::syncDownloads).startCoroutineUninterceptedOrReturn(this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                // Drops progress for tracks not in knownIds. For example, entries for a and b with
                // knownIds {a} leave only a.
                val kept: Map<String, Any?> = (PlaybackStore.downloadProgress.value as Map<String, Any?>)
                    .filter { (trackId, _) -> PlaybackStore.knownIds.contains(trackId) }
                PlaybackStore.downloadProgress.value = kept
                return suspended
            }
            3 -> {
                result.getOrThrow()
                while (true) {
                    PlaySync.scheduleSync()
                    resumeState = 1
                    // 180_000 ms is three minutes. Each resume passes getOrThrow, loops and
                    // schedules the next sync; a cancelled delay throws there instead.
                    if (suspend { delay(180_000L) }.startCoroutineUninterceptedOrReturn(this) == COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
            }
            4 -> {
                result.getOrThrow()
                if (resumeState == 0) {
                    resumeState = 1
                    if ((SessionManager::fetchMe).startCoroutineUninterceptedOrReturn(null, this) == COROUTINE_SUSPENDED) suspended = COROUTINE_SUSPENDED
                }
                return suspended
            }
            5 -> {
                result.getOrThrow()
                if (resumeState == 0) {
                    resumeState = 1
                    if ((SessionManager::syncSpotify).startCoroutineUninterceptedOrReturn(this) == COROUTINE_SUSPENDED) suspended = COROUTINE_SUSPENDED
                }
                return suspended
            }
            6 -> {
                result.getOrThrow()
                if (resumeState == 0) {
                    // The count is read once, before the call, so three pending ids pass 3.
                    val pending = (PlaybackStore.pendingIds.value as Set<*>).size
                    resumeState = 1
                    if ((SessionManager::refreshUser).startCoroutineUninterceptedOrReturn(pending, this) == COROUTINE_SUSPENDED) suspended = COROUTINE_SUSPENDED
                }
                return suspended
            }
            7 -> {
                result.getOrThrow()
                // Collection has already begun, so a later resume just finishes the job.
                if (resumeState == 2) return suspended
                if (resumeState == 0) {
                    resumeState = 1
                    if ((PlaybackSettings::ensureDefaultSettings).startCoroutineUninterceptedOrReturn(this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                // Set before collecting, so a resume returns at the check above instead of
                // restarting.
                resumeState = 2
                // Keeps reacting to changes of the store and the settings until cancelled.
                return suspend {
                    // combine waits for each of the four flows to emit once, then calls onChanged
                    // with the latest values whenever any of them changes.
                    combine(
                        PlaybackStore.playbackState,
                        PlaybackSettings.videoMode,
                        PlaybackSettings.failedVideoIds,
                        PlaybackSettings.activityStarted,
                    ) { state, videoOn, failedVideoIds, screenStarted ->
                        PlaybackSettings.onChanged(state, videoOn, failedVideoIds, screenStarted)
                    }.collect()
                }.startCoroutineUninterceptedOrReturn(this)
            }
            else -> {
                result.getOrThrow()
                // Every other caseIndex, 8 among them, returns whether resumeState is positive.
                // For case 8, an argument of 3 gives true, and 0 or -2 gives false.
                return resumeState > 0
            }
        }
    }
}
