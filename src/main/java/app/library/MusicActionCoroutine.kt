/*
 * Runs several suspend bodies from one SuspendLambda class, chosen by caseIndex: a vertical drag
 * that moves a Float offset, a video search that fills a songs state, a playback command whose
 * failures are dropped, and an optimistic like or unlike toggle. Each run starts from a template
 * instance. invoke calls create, which copies the captured values into a fresh instance with the
 * receiver in arg2, then runs invokeSuspend from label 0. Before a suspending call a body sets
 * label and saves what it still needs into the arg fields, so a resume re-enters the same case
 * past that call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package app.library

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Several suspend lambda bodies sharing one class; [caseIndex] selects the body that runs.
 */
class MusicActionCoroutine : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Chooses the branch in both create and invokeSuspend; cases 0 and 5 rebuild through the
     * one-value constructor, 3 and 4 through the String one, and the rest through the two-value
     * one.
     */
    val caseIndex: Int
    /**
     * Resume point: 0 on a fresh start, then 1 (or 2 in case 5) after a suspending call; any other
     * value makes a body throw IllegalStateException.
     */
    var label = 0
    /**
     * Receiver handed to invoke, set by create; bodies null it out before suspending so the
     * suspended coroutine no longer holds it.
     */
    var arg2: Any? = null
    /**
     * Per-case captured value such as a callback, a target state or a payload; case 5 also stores
     * its pre-toggle likes set here, because locals are lost across a suspension.
     */
    var arg1: Any? = null
    /**
     * Per-case captured value that is never reassigned: the drag offset state, a query, a command
     * name or a track.
     */
    val arg3: Any?

    constructor(
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
        completion: Continuation<Any?>?,
        caseIndex: Int
    ) : super(2, completion) {
        this.caseIndex = caseIndex
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
    }

    /**
     * The second value goes to arg3, not arg2, leaving arg2 free for the receiver that create
     * stores later.
     */
    constructor(arg1: Any?, arg2: Any?, completion: Continuation<Any?>?, caseIndex: Int) : super(2, completion) {
        this.caseIndex = caseIndex
        this.arg1 = arg1
        this.arg3 = arg2
    }

    /**
     * Used by cases 0 and 5, which capture a single value in arg3.
     */
    constructor(arg1: Any?, completion: Continuation<Any?>?, caseIndex: Int) : super(2, completion) {
        this.caseIndex = caseIndex
        this.arg3 = arg1
    }

    /**
     * Overload resolution picks this over the Any? version when the first argument is typed
     * String?; the string lands in arg3 and the second value in arg1, as cases 3 and 4 read them.
     */
    constructor(arg1: String?, arg2: Any?, completion: Continuation<Any?>?, caseIndex: Int) : super(2, completion) {
        this.caseIndex = caseIndex
        this.arg3 = arg1
        this.arg1 = arg2
    }


    /**
     * Builds a new instance on every run, so the template's label and fields stay at their start
     * values and it can be invoked again.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        when (caseIndex) {
            1 -> {
                val coroutine = MusicActionCoroutine(arg1, arg3, continuation, caseIndex)
                coroutine.arg2 = value
                return coroutine
            }
            3 -> {
                // The cast to String selects the String overload, so the query returns to arg3 and
                // the songs state to arg1.
                val coroutine = MusicActionCoroutine(arg3 as String, arg1, continuation, caseIndex)
                coroutine.arg2 = value
                return coroutine
            }
            4 -> {
                val coroutine = MusicActionCoroutine(
                    arg3 as String,
                    arg1 as JSONObject,
                    continuation,
                    caseIndex
                )
                coroutine.arg2 = value
                return coroutine
            }
            0, 5 -> {
                val coroutine = MusicActionCoroutine(arg3, continuation, caseIndex)
                coroutine.arg2 = value
                return coroutine
            }
            else -> {
                val coroutine = MusicActionCoroutine(arg1, arg3, continuation, caseIndex)
                coroutine.arg2 = value
                return coroutine
            }
        }
    }

    /**
     * callerContinuation must be the Continuation. Starting with a successful Unit result lets the first
     * getOrThrow pass.
     */
    override fun invoke(receiverValue: Any?, callerContinuation: Any?): Any? {
        // The copy's first invokeSuspend returns either Unit or COROUTINE_SUSPENDED; in the second
        // case the copy itself is the continuation the awaited call resumes.
        return (create(
            receiverValue,
            callerContinuation as Continuation<*>
        ) as MusicActionCoroutine).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseIndex) {
            1 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val pointerScope = arg2 as PointerInputScope
                    val onAction = arg1 as () -> Unit
                    val state = arg3 as MutableState<Float>
                    // These become onDragEnd and onDragCancel; both get the same offset state that
                    // each drag step updates.
                    val pressCallback = MultiActionRunnable(5, onAction, state)
                    val stateCallback = StateToggleAction(state, 3)
                    // Adds the drag delta and clamps at zero: an offset of 10 with dy -25 becomes
                    // 0, so dragging up never makes the offset negative.
                    val stateAction = { _: PointerInputChange, dy: Float -> state.value = (state.value + dy).coerceAtLeast(0f) }
                    arg2 = null
                    label = 1
                    // Passing this as the completion makes the drag detector resume this coroutine
                    // at label 1 once it returns.
                    if (suspend { pointerScope.detectVerticalDragGestures(onDragEnd = pressCallback, onDragCancel = stateCallback, onVerticalDrag = stateAction) }.startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            3 -> {
                var response: Any? = null
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                } else {
                    result.getOrThrow()
                }
                // A failure thrown by sendCommand, or delivered on resume, becomes a failed Result
                // here instead of escaping the body.
                val outcome: Result<JSONObject?> = try {
                    if (label != 0) {
                        response = result.getOrThrow()
                    } else {
                        val query = arg3 as String
                        val request = buildJsonObject(
                            "query" to query,
                            "filter" to "videos",
                            "continuation" to null
                        )
                        arg2 = null
                        label = 1
                        response = suspend { PlaybackStore.sendCommand("search_page", request) }.startCoroutineUninterceptedOrReturn(this)
                        if (response === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    // A response that is not a JSONObject is treated the same as a missing page.
                    Result.success(response as? JSONObject)
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                // songsState is written on every path; after a failure or a non-object response,
                // parseSongs receives null in place of the songs array.
                val page = outcome.getOrNull()
                val songsState = arg1 as MutableState<Any?>
                val list = parseSongs(page?.optJSONArray("songs"))
                songsState.value = list
                return Unit
            }
            4 -> {
                val command = arg3 as String
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    try {
                        // A failed command resumes here; its exception is dropped and the body
                        // still ends with Unit.
                        result.getOrThrow()
                    } catch (e: Throwable) {
                        // failures of the command are ignored
                    }
                } else {
                    result.getOrThrow()
                    // Only these two commands change the play source, and they do so before the
                    // command is sent; any other command leaves the source as it was.
                    val playSource = if (command == "start_radio") "radio"
                    else if (command == "play_index") "queue"
                    else null
                    if (playSource != null) PlaySync.setSource(playSource)
                    val payload = arg1 as JSONObject
                    try {
                        arg2 = null
                        label = 1
                        // Suspending resumes this case at label 1; a failure thrown before
                        // suspending is caught and dropped just like a failure delivered on
                        // resume.
                        val response = suspend { PlaybackStore.sendCommand(command, payload) }.startCoroutineUninterceptedOrReturn(this)
                        if (response === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    } catch (e: Throwable) {
                        // failures of the command are ignored
                    }
                }
                return Unit
            }
            5 -> {
                val done = Unit
                val track = arg3 as Track
                val state = label
                val likedBefore: Set<String>
                if (state != 0) {
                    if (state != 1 && state != 2) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    // Labels 1 and 2 both resume with the set saved in arg1 before suspending; the
                    // label only records which command was sent.
                    likedBefore = arg1 as Set<String>
                } else {
                    result.getOrThrow()
                    // Snapshot taken before the toggle; it chooses between like and unlike, and it
                    // drives the rollback.
                    likedBefore = PlaybackStore.likedIds.value as Set<String>
                }
                val outcome: Result<Unit> = try {
                    if (state != 0) {
                        // Rethrows a failed like or unlike so the catch below turns it into a
                        // failure and triggers the rollback.
                        result.getOrThrow()
                    } else {
                        val likesState = PlaybackStore.likedIds
                        val id = track.id
                        // The toggle is optimistic: the likes state changes before the command is
                        // sent. Unlike sends the id under "videoIds", while like sends it under
                        // "songs". Labels 1 and 2 only tell the two resume paths apart.
                        if (likedBefore.contains(id)) {
                            // Example: with likedBefore {a, b} and track a, the set becomes {b} at
                            // once and the request carries ["a"] under "videoIds".
                            val set = likedBefore - id
                            likesState.value = set
                            val list = listOf(id)
                            val request = buildJsonObject("videoIds" to JSONArray(list))
                            arg2 = null
                            // Saved so the resumed body and the rollback still see the pre-toggle
                            // set.
                            arg1 = likedBefore
                            label = 1
                            if (suspend { PlaybackStore.sendCommand("lib_unlike", request) }.startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED
                            ) return COROUTINE_SUSPENDED
                        } else {
                            val collection = likedBefore + id
                            likesState.value = collection
                            val list = listOf(id)
                            val request = buildJsonObject("songs" to JSONArray(list))
                            arg2 = null
                            arg1 = likedBefore
                            label = 2
                            if (suspend { PlaybackStore.sendCommand("lib_like", request) }.startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED
                            ) return COROUTINE_SUSPENDED
                        }
                    }
                    // Incremented only after the command completed without error; the value is
                    // read as a Number and written back as an Int.
                    val version = PlaybackStore.libraryRevision
                    version.value = (version.value as Number).toInt() + 1
                    Result.success(done)
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                if (outcome.exceptionOrNull() != null) {
                    // undo the optimistic change and report the failure
                    val likesState = PlaybackStore.likedIds
                    val id = track.id
                    // Reverts only this track's entry against the current set, so other changes
                    // made in the meantime survive: with likedBefore {a, b} and current {b, c}, a
                    // failed unlike of a gives {a, b, c}.
                    val collection = if (likedBefore.contains(id)) {
                        (likesState.value as Set<String>) + id
                    } else {
                        (likesState.value as Set<String>) - id
                    }
                    likesState.value = collection
                    PlaybackStore.errorMessage.value = "Couldn't update your likes"
                }
                return done
            }
        }
        // Indexes with no branch above end here with Unit, without reading result.
        return Unit
    }
}

/** The now-playing screen's drag down to close: MusicActionCoroutine case 1 on this pointer input. */
internal suspend fun PointerInputScope.detectDismissDrag(offset: MutableState<Float>, onClose: () -> Unit) = (MusicActionCoroutine(onClose, offset, null, 1) as suspend PointerInputScope.() -> Unit)(this)
