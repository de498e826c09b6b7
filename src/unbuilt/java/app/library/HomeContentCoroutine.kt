/*
 * Builds suspend blocks that capture their arguments and run them later in a coroutine scope. Most
 * pair a setup step with teardown in finally: observeTextInput ends with e0.q0_2.g(state),
 * startInputSession clears holder.c, and runRecomposer unregisters its observer and gives up its
 * job claim. runRecomposer does the most work: under the lock recomposer.b it checks the state and
 * claims the calling job, registers an observer, adds recomposer.u to a shared set by
 * compare-and-set, then runs the compositions and a RecomposeTask.
 */
package app.library


    fun observeTextInput(
        state: e0.u0_2,
        value: androidx.compose.runtime.MutableState<*>,
        inputSession: n2.u_2,
        selection: i0.j0,
        imeOptions: n2.l_2,
    ): suspend CoroutineScope.() -> Unit = {
        try {
            val flow = e7.i_2(StateEmitter(a0.r_2(value, 2), null))
            flow.w(e0.m_2(state, inputSession, selection, imeOptions, 0))
        } finally {
            // Runs whether the flow completes, throws or is cancelled.
            e0.q0_2.g(state)
        }
    }

    fun bringSelectionIntoView(
        requester: c0.c_2,
        value: n2.t_2,
        state: e0.u0_2,
        layout: e0.s1_2,
        offsetMapping: e0.u1_2,
    ): suspend CoroutineScope.() -> Unit = {
        val textDelegate = state.a
        val layoutResult = layout.a
        val offset = h2.g0_2.d(value.b)
        offsetMapping.b(offset)
        val rect = if (offset < layoutResult.a.a.l.length) {
            // An offset inside the text uses the rect at that offset.
            layoutResult.b(offset)
        } else if (offset != 0) {
            // An offset at or past the end falls back one place; for a five-character text, offset
            // 5 uses the rect at 4.
            layoutResult.b(offset - 1)
        } else {
            // Empty text: a one pixel wide rect as tall as a single line.
            val height = (e0.e1_2.b(textDelegate.b, textDelegate.g, textDelegate.h) and 0xffffffffL).toInt().toFloat()
            // The height is the low 32 bits of the packed Long that e0.e1_2.b returns.
            g1.d_2(0.0f, 0.0f, 1.0f, height)
        }
        requester.a(rect)
    }

    /**
     * The Nothing return type means this block never returns normally; it ends only by throwing,
     * including on cancellation.
     */
    fun startInputSession(
        node: z1.s0_2,
        onSession: ((g0.t_2) -> Unit)?,
        holder: g0.b_2,
        handler: g0.p_2,
    ): suspend CoroutineScope.() -> Nothing = {
        val inputMethod = g0.o_2(node.l)
        val session = g0.t_2(node.l, SessionCallback(handler), inputMethod)
        if (f0.d_2.a) {
            // Launched as a child of this scope, and only when f0.d_2.a is true.
            launch(block = ObserveInputTask(holder, inputMethod, null, 9))
        }
        onSession?.invoke(session)
        holder.c = session
        try {
            // holder.c holds the session only while node.a runs; finally clears it even on
            // cancellation.
            node.a(session)
        } finally {
            holder.c = null
        }
    }

    fun runRecomposer(
        recomposer: o0.s1_2,
        block: o0.r1_2,
        frameClock: o0.s0_2,
    ): suspend CoroutineScope.() -> Unit = {
        val callingJob: Job = coroutineContext.job
        synchronized(recomposer.b) {
            // A recorded close cause is rethrown first, before the shut-down and already-running
            // checks.
            val closeCause = recomposer.d
            if (closeCause != null) {
                throw closeCause
            }
            if ((recomposer.r.value as o0.o1_2) <= o0.o1_2.ShuttingDown) {
                throw IllegalStateException("Recomposer shut down")
            }
            if (recomposer.c != null) {
                throw IllegalStateException("Recomposer already running")
            }
            // Claiming the job here makes a second concurrent call fail the check above.
            recomposer.c = callingJob
            recomposer.t()
        }
        val observer = a0.k_2(7, recomposer)
        y0.m_2.f(y0.l_2.n)
        synchronized(y0.m_2.b) {
            // The observer list is replaced with a new list rather than changed in place, under
            // the lock y0.m_2.b.
            y0.m_2.g = (y0.m_2.g as List<Any?>) + observer
        }
        val unregister = b5.x0_2(22, observer)
        // Adds this recomposer's info to the shared ordered set of running recomposers.
        val info = recomposer.u
        var current: r0.b_2
        var updated: u0.b_2
        do {
            // Compare-and-set retry loop; if info is already present, updated stays identical to
            // current and the loop exits without writing.
            val running = o0.s1_2.v
            current = running.value as r0.b_2
            updated = current as u0.b_2
            val none = v0.b_2.a
            val links = updated.n
            if (!links.containsKey(info)) {
                updated = if (updated.isEmpty()) {
                    // First entry: info becomes both head and tail with no neighbours.
                    u0.b_2(info, info, links.a(info, u0.a_2(none, none)))
                } else {
                    val last = updated.m
                    val lastLinks = links[last]!! as u0.a_2
                    // Appends info at the tail: the old last entry now links forward to info, and
                    // info links back to it.
                    val newLinks = links.a(last, u0.a_2(lastLinks.a, info)).a(info, u0.a_2(last, none))
                    u0.b_2(updated.l, info, newLinks)
                }
            }
        } while (current !== updated && !running.g(current, updated))
        try {
            // The list is taken under the lock, then each entry's q() runs outside it.
            val compositions = synchronized(recomposer.b) {
                recomposer.w()
            }
            for (i in 0 until compositions.size) {
                (compositions[i] as o0.u_2).q()
            }
            coroutineScope(RecomposeTask(block, frameClock, null, 12))
        } finally {
            unregister.h()
            synchronized(recomposer.b) {
                // Clears the claim only if this job still holds it.
                if (recomposer.c === callingJob) {
                    recomposer.c = null
                }
                recomposer.t()
            }
            o0.r0_2.b(recomposer.u)
        }
    }

    fun runDrag(
        dragState: v.w1_2,
        node: v.i_2,
        direction: v.d_2,
        job: Job,
    ): suspend v.i1_2.() -> Unit = {
        dragState.e = v.i_2.A0(node, direction)
        dragState.a(d1.f_2(node, job, this, 7), c0.g_2(node, dragState, direction, 2))
    }

    fun detectGestures(
        pointerScope: s1.c0_2,
        onGesture: suspend (Any?, Any?) -> Unit,
        onEvent: (Any?) -> Unit,
        gestureState: v.s0_2,
    ): suspend CoroutineScope.() -> Unit = {
        s2.d_2.h(pointerScope, v.c0_2(this, onGesture, onEvent, gestureState, null))
    }
