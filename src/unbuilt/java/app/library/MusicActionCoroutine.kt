@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.library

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
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Several suspend lambda bodies sharing one class; [caseIndex] selects the body that runs.
 */
class MusicActionCoroutine : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Fixed at construction and copied unchanged by create(), so a fresh instance always runs the
     * same body. The typed constructors hardwire 6, 20 and 21.
     */
    val caseIndex: Int
    /**
     * Resume point of the state machine: 0 on first entry, 1 or 2 after a suspension. Any other
     * value throws.
     */
    var label = 0
    var arg2: Any? = null
    var arg1: Any? = null
    /**
     * arg3 is set once. arg1 and arg2 are also reused by some bodies to carry state across
     * suspensions.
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
     * The second argument goes to arg3, not arg2. arg2 stays null so create() can put the lambda
     * receiver there.
     */
    constructor(arg1: Any?, arg2: Any?, completion: Continuation<Any?>?, caseIndex: Int) : super(2, completion) {
        this.caseIndex = caseIndex
        this.arg1 = arg1
        this.arg3 = arg2
    }

    constructor(arg1: Any?, completion: Continuation<Any?>?, caseIndex: Int) : super(2, completion) {
        this.caseIndex = caseIndex
        this.arg3 = arg1
    }

    /**
     * The String parameter type is what selects this overload. Cases 3 and 4 cast arg3 to String
     * so the query lands back in arg3 and the second value in arg1. Through the (Any?, Any?)
     * overload the two would be swapped.
     */
    constructor(arg1: String?, arg2: Any?, completion: Continuation<Any?>?, caseIndex: Int) : super(2, completion) {
        this.caseIndex = caseIndex
        this.arg3 = arg1
        this.arg1 = arg2
    }

    constructor(
        node: c0.h,
        coordinates: y1.y0_2,
        boundsProvider: e9.a_2,
        completion: Continuation<Any?>?
    ) : super(2, completion) {
        this.caseIndex = 6
        this.arg1 = node
        this.arg2 = coordinates
        this.arg3 = boundsProvider
    }

    constructor(
        block: e9.f_2,
        scope: v.s0_2,
        change: s1.q_2,
        completion: Continuation<Any?>?
    ) : super(2, completion) {
        this.caseIndex = 21
        this.arg1 = block
        this.arg2 = scope
        this.arg3 = change
    }

    constructor(
        owner: v.k1_2,
        block: (Any?, Any?) -> Any?,
        completion: Continuation<Any?>?
    ) : super(2, completion) {
        this.caseIndex = 20
        this.arg1 = owner
        this.arg3 = block
    }

    /**
     * Each call builds a new instance, so the template's fields are never touched by a run. Most
     * cases store the receiver value in arg2, while cases 6, 10, 16, 18, 21 and 22 ignore it.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        when (caseIndex) {
            1 -> {
                val coroutine = MusicActionCoroutine(arg1, arg3, continuation, caseIndex)
                coroutine.arg2 = value
                return coroutine
            }
            2 -> {
                val coroutine = MusicActionCoroutine(arg1, arg3, continuation, caseIndex)
                coroutine.arg2 = value
                return coroutine
            }
            3 -> {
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
            6 -> {
                return MusicActionCoroutine(arg1 as c0.h, arg2 as y1.y0_2, arg3 as e9.a_2, continuation)
            }
            // All three values are copied, and the receiver is dropped.
            10, 16, 18 -> {
                return MusicActionCoroutine(arg1, arg2, arg3, continuation, caseIndex)
            }
            20 -> {
                val coroutine = MusicActionCoroutine(arg1 as v.k1_2, arg3 as (Any?, Any?) -> Any?, continuation)
                coroutine.arg2 = value
                return coroutine
            }
            21 -> {
                return MusicActionCoroutine(arg1 as e9.f_2, arg2 as v.s0_2, arg3 as s1.q_2, continuation)
            }
            22 -> {
                return MusicActionCoroutine(arg3, continuation, caseIndex)
            }
            else -> {
                val coroutine = MusicActionCoroutine(arg1, arg3, continuation, caseIndex)
                coroutine.arg2 = value
                return coroutine
            }
        }
    }

    /**
     * p2 must be the Continuation. Starting with a successful Unit result lets the first
     * getOrThrow pass.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(
            p1,
            p2 as Continuation<*>
        ) as MusicActionCoroutine).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseIndex) {
            0 -> {
                val produceScope: o0.k1_2
                val value: Any?
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    produceScope = arg1 as o0.k1_2
                    value = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    produceScope = arg2 as o0.k1_2
                    // The old value is cleared before the load starts, so the previous result is
                    // not shown while the new one is loading.
                    produceScope.value = null
                    // A null query ends the body with the state already cleared to null, and
                    // nothing is loaded.
                    val query = arg3 as String? ?: return Unit
                    val task = LoadCoroutine(query, null, 0)
                    // The scope moves from arg2 to arg1 so it survives the suspension; the resume
                    // path reads it from arg1.
                    arg2 = null
                    arg1 = produceScope
                    label = 1
                    value = n9.v_2.v(Dispatchers.IO, task, this)
                    if (value === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                produceScope.value = value
                return Unit
            }
            1 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val pointerScope = arg2 as s1.c0_2
                    val onAction = arg1 as e9.a_2
                    val state = arg3 as o0.x0_2
                    val pressCallback = PressCallback(5, onAction, state)
                    val stateCallback = StateCallback(state, 3)
                    val stateAction = StateAction(3, state)
                    arg2 = null
                    label = 1
                    if (v.g0_2.e(pointerScope, pressCallback, stateCallback, stateAction, this, 1) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            2 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val pointerScope = arg2 as s1.c0_2
                    val target = arg1 as GestureTarget
                    val state = arg3 as o0.x0_2
                    val dragCallback = DragCallback(target, state, 3)
                    arg2 = null
                    label = 1
                    if (v.u1_2.d(pointerScope, dragCallback, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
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
                // The try also covers the resumed getOrThrow, so a command that fails after
                // suspending ends as a null page as well. The songs state is then set from
                // parseSongs given null, never left unchanged.
                val outcome: Result<JSONObject?> = try {
                    if (label != 0) {
                        response = result.getOrThrow()
                    } else {
                        val query = arg3 as String
                        val request = PlaybackController.buildJsonObject(
                            "query" to query,
                            "filter" to "videos",
                            "continuation" to null
                        )
                        arg2 = null
                        label = 1
                        response = AppContext.sendCommand("search_page", request, this)
                        if (response === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    Result.success(response as? JSONObject)
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                val page = outcome.getOrNull()
                val songsState = arg1 as o0.x0_2
                val list = SongParser.parseSongs(page?.optJSONArray("songs"))
                songsState.value = list
                return Unit
            }
            4 -> {
                val command = arg3 as String
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    // A command failure, whether thrown at once or delivered on resume, is
                    // swallowed, and the body still returns Unit.
                    try {
                        result.getOrThrow()
                    } catch (e: Throwable) {
                        // failures of the command are ignored
                    }
                } else {
                    result.getOrThrow()
                    // The source is recorded before the command is sent, and only for
                    // "start_radio" and "play_index"; any other command leaves it as it was.
                    val s3 = if (command == "start_radio") "radio"
                    else if (command == "play_index") "queue"
                    else null
                    if (s3 != null) AppState.setSource(s3)
                    val payload = arg1 as JSONObject
                    try {
                        arg2 = null
                        label = 1
                        val response = AppContext.sendCommand(command, payload, this)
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
                    likedBefore = arg1 as Set<String>
                } else {
                    result.getOrThrow()
                    likedBefore = AppContext.likes.value as Set<String>
                }
                val outcome: Result<Unit> = try {
                    if (state != 0) {
                        result.getOrThrow()
                    } else {
                        val likesState = AppContext.likes
                        val id = track.id
                        // The toggle is optimistic: the likes state changes before the command is
                        // sent. Unlike sends the id under "videoIds", while like sends the title
                        // under "songs". Labels 1 and 2 only tell the two resume paths apart.
                        if (likedBefore.contains(id)) {
                            val set = likedBefore - id
                            likesState.i(null, set)
                            val list = listOf(id)
                            val request = PlaybackController.buildJsonObject("videoIds" to JSONArray(list))
                            arg2 = null
                            // likedBefore is kept in arg1 because the locals are gone on resume,
                            // and the rollback needs the snapshot.
                            arg1 = likedBefore
                            label = 1
                            if (AppContext.sendCommand(
                                    "lib_unlike",
                                    request,
                                    this
                                ) === COROUTINE_SUSPENDED
                            ) return COROUTINE_SUSPENDED
                        } else {
                            val collection = likedBefore + id
                            likesState.i(null, collection)
                            val list = listOf(track.title)
                            val request = PlaybackController.buildJsonObject("songs" to JSONArray(list))
                            arg2 = null
                            arg1 = likedBefore
                            label = 2
                            if (AppContext.sendCommand(
                                    "lib_like",
                                    request,
                                    this
                                ) === COROUTINE_SUSPENDED
                            ) return COROUTINE_SUSPENDED
                        }
                    }
                    // Only reached when the command did not throw. The version goes up by exactly
                    // one per successful toggle, e.g. 4 becomes 5.
                    val version = AppContext.libraryVersion
                    version.i(null, (version.value as Number).toInt() + 1)
                    Result.success(done)
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                // The rollback applies the inverse change to the current likes rather than
                // restoring likedBefore, so changes made to other ids in the meantime are kept.
                // Example: before {a, b}, unliking a gives {b}; if b is then removed elsewhere and
                // the command fails, the result is {a}, not {a, b}.
                if (outcome.exceptionOrNull() != null) {
                    // undo the optimistic change and report the failure
                    val likesState = AppContext.likes
                    val id = track.id
                    val collection = if (likedBefore.contains(id)) {
                        (likesState.value as Set<String>) + id
                    } else {
                        (likesState.value as Set<String>) - id
                    }
                    likesState.i(null, collection)
                    AppContext.errorMessage.i(null, "Couldn't update your likes")
                }
                return done
            }
            6 -> {
                var outcome: Any? = Unit
                val node = arg1 as c0.h
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val responder = node.y
                    val coordinates = arg2 as y1.y0_2
                    val boundsProvider = arg3 as e9.a_2
                    val bounds = c0.e_2(node, coordinates, boundsProvider)
                    // The label is set before the bounds are read, so any resume after this point
                    // takes the label-1 path.
                    label = 1
                    val rect = bounds.invoke() as g1.d_2?
                    var status: Any?
                    if (rect != null && !responder.C0(rect, responder.F)) {
                        val continuation = n9.g_2(1, this.intercepted())
                        continuation.p()
                        val request = v.h(bounds, continuation)
                        val queue = responder.B
                        val requests = queue.l as q0.d_2
                        val requestedRect = bounds.invoke() as g1.d_2?
                        if (requestedRect == null) {
                            continuation.resumeWith(Result.success(Unit))
                        } else {
                            continuation.s(a0.y_2(25, queue, request))
                            // Walks the pending requests from last to first. The new request goes
                            // right after the first one whose rect fully contains it, where the
                            // intersection equals the requested rect. If none does, it goes at
                            // index 0.
                            var index = IntProgression.fromClosedRange(0, requests.n - 1, 1).last
                            var inserted = false
                            if (index >= 0) {
                                while (true) {
                                    val existing = (requests.l[index] as v.h).a.invoke() as g1.d_2?
                                    if (existing != null) {
                                        val intersection = requestedRect.d(existing)
                                        if (intersection == requestedRect) {
                                            requests.a(index + 1, request)
                                            inserted = true
                                            break
                                        }
                                        if (intersection != existing) {
                                            val cause = CancellationException("bringIntoView call interrupted by a newer, non-overlapping call")
                                            var i = requests.n - 1
                                            if (i <= index) {
                                                while (true) {
                                                    (requests.l[index] as v.h).b.j(cause)
                                                    if (i == index) break
                                                    i++
                                                }
                                            }
                                        }
                                    }
                                    if (index == 0) break
                                    index--
                                }
                            }
                            if (!inserted) requests.a(0, request)
                            if (!responder.G) {
                                responder.D0()
                            }
                        }
                        // Any result other than COROUTINE_SUSPENDED is turned into Unit, so the
                        // body never returns the request's own result.
                        status = continuation.o()
                        if (status !== COROUTINE_SUSPENDED) {
                            status = Unit
                        }
                    } else {
                        status = Unit
                    }
                    if (status === COROUTINE_SUSPENDED) {
                        outcome = COROUTINE_SUSPENDED
                    }
                }
                return outcome
            }
            7 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val pointerScope = arg2 as s1.c0_2
                    val manager = arg1 as e0.a1_2
                    val handle = arg3 as i0.j0
                    val task = PointerScopeCoroutine(pointerScope, manager, handle, null, 1)
                    label = 1
                    if (n9.v_2.d(task, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                return Unit
            }
            8 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val pointerScope = arg2 as s1.c0_2
                    val configuration = y1.f_2.t(pointerScope).E
                    val tracker = b0.a1_2(0, 0)
                    tracker.m = configuration
                    val flow = arg1 as e7.i_2
                    val manager = arg3 as e0.a1_2
                    val handler = f0.a_2(flow, tracker, manager, null)
                    label = 1
                    if (s2.d_2.h(pointerScope, handler, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                return Unit
            }
            9 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val scope = arg2 as CoroutineScope
                    val source = arg1 as o0.k2_2
                    val reader = i0.y_2(source, 1)
                    val flow = e7.i_2(SnapshotCoroutine(reader, null))
                    val target = arg3 as s.c_2
                    val collector = i0.b0_2(0, target, scope)
                    label = 1
                    if (flow.w(collector, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                return Unit
            }
            10 -> {
                val interaction = arg3 as x.k_2
                val node = arg2 as k0.c_2
                val interactions = node.I
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                } else {
                    result.getOrThrow()
                }
                try {
                    if (label != 0) {
                        result.getOrThrow()
                    } else {
                        val effect = arg1 as k0.j_2
                        label = 1
                        if (effect.a(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                } catch (e: Throwable) {
                    interactions.g(interaction)
                    y1.f_2.m(node)
                    throw e
                }
                interactions.g(interaction)
                y1.f_2.m(node)
                return Unit
            }
            11 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                    return Unit
                }
                result.getOrThrow()
                val scope = arg2 as CoroutineScope
                val flow = (arg1 as x.i_2).a
                val target = arg3 as k0.a_2
                val collector = i0.b0_2(1, target, scope)
                label = 1
                // COROUTINE_SUSPENDED is returned whatever the call returns. The body finishes
                // only when it is resumed with label 1.
                q9.r_2.i(flow, collector, this)
                return COROUTINE_SUSPENDED
            }
            12 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                    return Unit
                }
                result.getOrThrow()
                val scope = arg2 as CoroutineScope
                val recomposer = arg1 as o0.r1_2
                val parent = arg3 as o0.s0_2
                label = 1
                // As in case 11, the return value is ignored, and completion comes only through
                // resumption of this continuation.
                recomposer.b(scope, parent, this)
                return COROUTINE_SUSPENDED
            }
            13 -> {
                val flow = arg3 as q9.d_2
                val context = arg1 as CoroutineContext
                if (label != 0) {
                    if (label != 1 && label != 2) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val produceScope = arg2 as o0.k1_2
                    // An empty context collects directly in this coroutine (label 1). Any other
                    // context runs the collection through n9.v_2.v in that context (label 2).
                    if (context == EmptyCoroutineContext) {
                        val collector = o0.h2_2(produceScope, 0)
                        label = 1
                        if (flow.w(collector, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    } else {
                        val task = CollectCoroutine(flow, produceScope, null, 16)
                        label = 2
                        if (n9.v_2.v(context, task, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            14 -> {
                val source = arg1 as s.u0_2
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val produceScope = arg2 as o0.k1_2
                    val reader = r.e_2(source, 0)
                    val flow = e7.i_2(SnapshotCoroutine(reader, null))
                    val state = arg3 as o0.x0_2
                    val collector = q9.h(produceScope, source, state, 1)
                    label = 1
                    if (flow.w(collector, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                return Unit
            }
            15 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val scope = arg2 as CoroutineScope
                    val collector = arg1 as q9.e_2
                    val channelFlow = arg3 as r9.f_2
                    val context = channelFlow.l
                    val capacity = channelFlow.m
                    // A capacity of -3 is passed on as -2; every other value is used unchanged.
                    val produceCapacity = if (capacity == -3) -2 else capacity
                    val overflow = channelFlow.n
                    val start = CoroutineStart.ATOMIC
                    val block = r9.e_2(channelFlow, null, 0)
                    val channel = l9.h.a(produceCapacity, 4, overflow)
                    val combined = n9.v_2.g(scope.coroutineContext, context, true)
                    val dispatcher = Dispatchers.Default
                    // Default is added only when the combined context is not Default itself and
                    // has no interceptor. An interceptor that is already present is kept.
                    val producerContext =
                        if (combined !== dispatcher && combined[ContinuationInterceptor] == null) combined + dispatcher else combined
                    val producer = p9.p_2(producerContext, channel)
                    // The producer is started ATOMIC before collection begins, so it runs its
                    // block even if it is cancelled before being dispatched.
                    producer.e0(start, producer, block)
                    label = 1
                    val emitted = q9.s_2.e(collector, producer, true, this)
                    if (emitted === COROUTINE_SUSPENDED) {
                        outcome = COROUTINE_SUSPENDED
                    }
                }
                return outcome
            }
            16 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val source = arg1 as x.i_2
                    val interaction = arg2 as x.h
                    label = 1
                    if (source.a(interaction, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                // Only reached after source.a completes; a null handle is skipped.
                val handle = arg3 as n9.d0_2?
                handle?.a()
                return Unit
            }
            17 -> {
                val dragging = (arg1 as v.m_2).d
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                } else {
                    result.getOrThrow()
                    // The flag is true only while the block runs. It is reset on normal completion
                    // and on failure.
                    dragging.value = true
                }
                try {
                    if (label != 0) {
                        result.getOrThrow()
                    } else {
                        val dragScope = arg2 as v.t0_2
                        val block = arg3 as (Any?, Any?) -> Any?
                        label = 1
                        if (block.invoke(dragScope, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                } catch (e: Throwable) {
                    dragging.value = false
                    throw e
                }
                dragging.value = false
                return Unit
            }
            18 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val owner = arg1 as v.m_2
                    val mutex = owner.c
                    val dragScope = owner.b
                    val priority = arg2 as t.q0_2
                    val block = arg3 as (Any?, Any?) -> Any?
                    val inner = MusicActionCoroutine(owner, block, null, 17)
                    label = 1
                    if (n9.v_2.d(DragCoroutine(priority, mutex, inner, dragScope, null), this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            19 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val scrollScope = arg2 as v.i1_2
                    val scrollable = arg1 as v.l0_2
                    val owner = arg3 as v.k1_2
                    val handler = a0.y_2(27, scrollScope, owner)
                    label = 1
                    if (scrollable.invoke(handler, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                return Unit
            }
            20 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val dragScope = arg2 as v.t0_2
                    val owner = arg1 as v.k1_2
                    // The drag scope is stored on the owner before the block runs against the
                    // owner's scroll scope.
                    owner.h_2 = dragScope
                    val block = arg3 as (Any?, Any?) -> Any?
                    val scrollScope = owner.i
                    label = 1
                    if (block.invoke(scrollScope, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                return Unit
            }
            21 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val block = arg1 as e9.f_2
                    val scope = arg2 as v.s0_2
                    val position = (arg3 as s1.q_2).c
                    val offset = g1.c_2(position)
                    label = 1
                    if (block.b(scope, offset, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                return Unit
            }
            else -> {
                val source = arg3 as p9.e_2
                val channel: p9.s_2
                lateinit var iterator: p9.b_2
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    iterator = arg2 as p9.b_2
                    channel = arg1 as p9.s_2
                } else {
                    result.getOrThrow()
                    channel = source
                }
                var hasNext: Any?
                try {
                    if (label != 0) {
                        hasNext = result.getOrThrow()
                    } else {
                        iterator = p9.b_2(source)
                        // The channel and iterator are saved in arg1 and arg2 before every
                        // suspension, since the resume path reads them back from there.
                        arg1 = channel
                        arg2 = iterator
                        label = 1
                        hasNext = iterator.b(this)
                        if (hasNext === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    while (hasNext as Boolean) {
                        iterator.c()
                        // Each received element clears this flag. Pending global snapshot changes
                        // are then applied, but only if the modified set is non-null and h()
                        // holds.
                        z1.n1_2.b.set(false)
                        // apply pending global snapshot changes, if any
                        val pending = synchronized(y0.m_2.b) {
                            val modified = (y0.m_2.i.get() as y0.b_2).h
                            modified != null && modified.h()
                        }
                        if (pending) {
                            // Called after the synchronized block, so the lock is not held while
                            // changes are applied.
                            y0.m_2.a()
                        }
                        arg1 = channel
                        arg2 = iterator
                        label = 1
                        hasNext = iterator.b(this)
                        if (hasNext === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                } catch (e: Throwable) {
                    val cause = e as? CancellationException
                        ?: CancellationException("Channel was consumed, consumer had failed").apply { initCause(e) }
                    channel.a(cause)
                    throw e
                }
                // Normal end of iteration closes the channel with a null cause.
                channel.a(null)
                return Unit
            }
        }
    }
}
