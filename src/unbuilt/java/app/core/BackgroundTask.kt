/*
 * Adds further bodies to the same kind-switched coroutine: kind 0 scrolls a list state to a page,
 * kinds 6 to 10 run a player task, a 16 ms delay followed by a frame callback, a holder's block,
 * an interaction collector and gesture detection, and every other kind drives a magnifier refresh
 * loop. Kind 0 has no suspension point, so its page lives in label and is carried into copies by
 * create. The magnifier loop alternates between waiting for a signal and, while a magnifier holder
 * exists, waiting for a frame and updating it.
 */
package app.core

    /**
     * Kind 0 constructor: label can hold the page because this body never suspends and never reads
     * label as a resume point.
     */
    constructor(
        listState: ScrollableListState,
        page: Int,
        completion: Continuation<*>?,
    ) : this(listState, completion, 0) {
        label = page
    }
            /**
             * Passing label keeps the page in the copy; the other kinds pass kind and start at
             * label 0.
             */
            0 -> BackgroundTask(captured as ScrollableListState, label, completion)
            6 -> BackgroundTask(captured as AtomicHolder, completion, 6)
            7 -> BackgroundTask(captured as Function1<*, *>, completion, 7)
            8 -> BackgroundTask(captured as ScopeHolder, completion, 8)
            9 -> BackgroundTask(captured as PressTracker, completion, 9)
            10 -> BackgroundTask(captured as GestureNode, completion, 10)
            /**
             * invoke discards the body's result for kind 0 and returns Unit.
             */
            0 -> {
                task.invokeSuspend(Result.success(Unit))
                Unit
            }
            0 -> {
                result.getOrThrow()
                val listState = captured as ScrollableListState
                val page = label
                val position = listState.scrollPosition
                // Example: target page 3 with the list at index 3 and offset 0 keeps the item
                // animator, while index 3 with offset 40, or index 2, resets it before the jump.
                if (position.index.intValue != page || position.scrollOffset.intValue != 0) {
                    listState.itemAnimator.reset()
                }
                // Offset 0 puts the page flush with the start; lastKnownKey is then cleared, and a
                // remeasure is requested only when a remeasurement is attached.
                position.requestPosition(page, 0)
                position.lastKnownKey = null
                listState.remeasurement?.remeasure()
                return Unit
            }
            6 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val holder = captured as AtomicHolder
                        label = 1
                        // PlayerTask gets the holder, a null continuation and kind 2, and scoped
                        // runs it with this as the continuation, so its outcome arrives through
                        // label 1.
                        val outcome = CoroutineBuilders.scoped(PlayerTask(holder, null, 2), this)
                        if (outcome === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            7 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        label = 1
                        // After the 16 ms delay, the captured callback receives the current
                        // System.nanoTime reading, and its return value becomes the task's result.
                        if (CoroutineBuilders.delay(16L, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val onFrame = captured as (Long) -> Any?
                return onFrame.invoke(System.nanoTime())
            }
            8 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val holder = captured as ScopeHolder
                        val block = holder.block
                        label = 1
                        // block is called with holder as its first argument and this as the
                        // continuation, so a block that completes inline ends the task at once.
                        if (block.invoke(holder, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            9 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // Three v_2 values are created fresh for each run and handed, with the
                        // tracker, to RefCollector, which collects from the tracker's interaction
                        // flow.
                        val first = kotlin.jvm.internal.v_2()
                        val second = kotlin.jvm.internal.v_2()
                        val third = kotlin.jvm.internal.v_2()
                        val tracker = captured as PressTracker
                        val flow = tracker.interactions.flow
                        val collector = RefCollector(first, second, third, tracker, 2)
                        label = 1
                        EventFlow.collect(flow, collector, this)
                        // Suspension is returned regardless of what EventFlow.collect returned.
                        return COROUTINE_SUSPENDED
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            10 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val node = captured as GestureNode
                        label = 1
                        // Detection gets the node and a null second argument; the task ends with
                        // Unit once it returns or resumes.
                        if (Gestures.detect(node, null, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            else -> {
                val node = captured as MagnifierNode
                // Here label 0 is the first run, 1 means resumed after a signal and 2 means
                // resumed after a frame. Trace: resuming at 2 updates the magnifier, then waits
                // for a signal before entering the loop, while resuming at 1 goes straight into
                // the loop.
                val resumedLabel = label
                when (resumedLabel) {
                    0, 1 -> result.getOrThrow()
                    2 -> {
                        result.getOrThrow()
                        val holder = node.magnifierHolder
                        if (holder != null) {
                            (holder.m as Magnifier).update()
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Runs on the first entry and after a frame, so a frame-driven update is followed
                // by a wait for the next signal.
                if (resumedLabel != 1) {
                    val signals = node.signals
                    if (signals != null) {
                        label = 1
                        if (signals.receive(this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                // Refreshes the magnifier every frame while shown, otherwise waits for the next signal.
                while (true) {
                    if (node.magnifierHolder != null) {
                        label = 2
                        // If withFrame completes without suspending, the update runs inline and
                        // the loop goes on; a suspension breaks out and resumes later through
                        // label 2.
                        if (ComposeRuntime.frameClock(context)
                                .withFrame(FrameAction(FrameCallbacks.NO_OP, 0), this) === COROUTINE_SUSPENDED
                        ) {
                            break
                        }
                        // The holder is read again after the frame because the field may have
                        // changed while this coroutine waited.
                        val holder = node.magnifierHolder
                        if (holder != null) {
                            (holder.m as Magnifier).update()
                        }
                    }
                    val signals = node.signals
                    if (signals != null) {
                        label = 1
                        if (signals.receive(this) === COROUTINE_SUSPENDED) {
                            break
                        }
                    }
                }
                // The loop is left only by break after a suspending call, so reaching here always
                // means suspension.
                return COROUTINE_SUSPENDED
            }
