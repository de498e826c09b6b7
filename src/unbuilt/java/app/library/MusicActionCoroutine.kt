package app.library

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
            6 -> {
                return MusicActionCoroutine(arg1 as c0.h, arg2 as y1.y0_2, arg3 as e9.a_2, continuation)
            }
            // All three values are copied, and the receiver is dropped.
            10, 16, 18 -> {
                return MusicActionCoroutine(arg1, arg2, arg3, continuation, caseIndex)
            }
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
                    val state = arg3 as androidx.compose.runtime.MutableState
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

            20 -> {

// MusicActionCoroutine.create case 2 and invokeSuspend cases 0 and 2: compiler-made twins of
// PlaybackController.loadThumbnail's produceState block (case 0) and of SeekBar's tap-to-seek
// pointerInput block (case 2), both built in source form.
            2 -> {
                val coroutine = MusicActionCoroutine(arg1, arg3, continuation, caseIndex)
                coroutine.arg2 = value
                return coroutine
            }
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
            2 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val pointerScope = arg2 as s1.c0_2
                    val target = arg1 as GestureTarget
                    val state = arg3 as androidx.compose.runtime.MutableState
                    val dragCallback = DragCallback(target, state, 3)
                    arg2 = null
                    label = 1
                    if (v.u1_2.d(pointerScope, dragCallback, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                return Unit
            }
