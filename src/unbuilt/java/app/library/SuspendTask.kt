/*
 * Further branches of the case-selected suspend block. Each one casts firstArg, secondArg or the
 * invocation argument p1 to the type its case number expects, then runs one suspended action. Most
 * branches return Unit once their call finishes. The loops in cases 10 and 24 end only through
 * cancellation or an inactive scope, and case 25 never resumes on its own. A case number given
 * arguments of other types fails at the cast with ClassCastException.
 */
package app.library

        /**
         * Nothing happens unless node.x is set, and a handler is looked up only when node.l.x also
         * holds.
         */
        5 -> {
            val node = firstArg as c0.h
            if (node.x) {
                var handler: c0.a_2? = null
                if (node.l.x) {
                    handler = y1.f_2.j(node, c0.h.A) as c0.a_2?
                    if (handler == null) handler = c0.i_2(node)
                }
                if (handler != null) handler.x(y1.f_2.s(node), secondArg as c0.g_2)
            }
            Unit
        }
        6 -> {
            v.u1_2.d(firstArg as s1.c0_2, e0.n_2(secondArg as i0.j0, 1))
            Unit
        }
        7 -> {
            val animationOwner = firstArg as e2.d_2
            val animation = animationOwner.e
            animation.b(0.0f - animation.b)
            animationOwner.c.a.value = false
            (secondArg as Runnable).run()
            Unit
        }
        8 -> {
            s2.d_2.h(p1 as s1.c0_2, f0.a_2(secondArg as f0.c_2, null))
            Unit
        }
        9 -> {
            o0.d_2.E(coroutineContext).o(o0.t0_2(g0.a_2.m, 0))
            // When i() yields null, the case returns early without collecting.
            val flow = (firstArg as g0.b_2).i() ?: return Unit
            flow.collect(StateCollector(1, secondArg as g0.o_2))
        }
        10 -> { // cancels the previous job, then pulses between 1 and 0 every 500 ms
            val holder = secondArg as g0.i_2
            val job = firstArg as Job?
            if (job != null) {
                // Joining after cancel waits for the old loop's finally block, so its reset to 0
                // cannot land after this loop's first write of 1.
                job.cancel()
                job.join()
            }
            try {
                while (true) {
                    holder.b.k(1.0f)
                    delay(500L)
                    holder.b.k(0.0f)
                    delay(500L)
                }
            } finally {
                // Cancellation interrupts the loop inside delay, and this reset keeps the value
                // from staying at 1.
                holder.b.k(0.0f)
            }
        }
        /**
         * Unlike its neighbours, this case returns the call's result instead of Unit.
         */
        11 -> z1.x1_2.a(firstArg as g0.p_2, secondArg as a1.u_2)
        12 -> {
            (p1 as s1.c0_2).A0(i0.u_2(secondArg as e9.c_2, null, 0))
            Unit
        }
        13 -> {
            coroutineScope(PointerScopeTask(p1 as s1.c0_2, secondArg as e0.a1_2, null, 1))
            Unit
        }
        14 -> {
            val node = secondArg as k0.p_2
            // Collection suspends here until the flow completes, so Unit is returned only then.
            node.y.a.collect(i0.b0_2(2, node, p1 as CoroutineScope))
            Unit
        }
        15 -> {
            s.c_2.c((firstArg as i8.h).c as s.c_2, 0.0f, secondArg as s.i_2)
            Unit
        }
        16 -> {
            (firstArg as Flow<Any?>).collect(o0.h2_2(secondArg as o0.k1_2, 1))
            Unit
        }
        17 -> {
            (secondArg as FlowCollector<Any?>).emit(p1)
            Unit
        }
        18 -> {
            (firstArg as x.i_2).a(secondArg as x.f_2)
            Unit
        }
        19 -> {
            (firstArg as x.i_2).a(secondArg as x.g_2)
            Unit
        }
        20 -> {
            (secondArg as t.e_2).E0(p1 as s1.c0_2)
            Unit
        }
        21 -> {
            s2.d_2.h(p1 as s1.c0_2, i0.u_2(secondArg as t.g_2, null, 1))
            Unit
        }
        22 -> {
            s2.d_2.h(p1 as s1.c0_2, i0.u_2(a0.p0_2(24, secondArg as u.k_2), null, 2))
            Unit
        }
        23 -> {
            val scope = p1 as s1.c0_2
            val tracker = t1.b_2()
            val target = secondArg as v.d1_2
            val first = i0.z_2(4, target, tracker)
            val second = a0.y_2(26, tracker, target)
            val third = v.h0_2(target, 0)
            val fourth = v.h0_2(target, 1)
            val fifth = a0.g_2(9, tracker, target)
            // The five helpers share one tracker and target, both created for this invocation
            // only.
            coroutineScope(PointerGestureTask(target, scope, first, second, third, fourth, fifth, null))
            Unit
        }
        24 -> { // re-positions the popup whenever its anchor moved on screen, once per frame
            val scope = p1 as CoroutineScope
            while (scope.isActive) {
                if (coroutineContext[z1.p1_2.l] != null) throw ClassCastException()
                o0.d_2.E(coroutineContext).o(x2.b_2.n)
                val popup = secondArg as x2.t_2
                val location = popup.L
                // The old coordinates are read before getLocationOnScreen overwrites the same
                // array. A move from (10, 20) to (10, 25) is therefore detected and popup.j()
                // runs, while an unchanged position skips it.
                val oldX = location[0]
                val oldY = location[1]
                popup.w.getLocationOnScreen(location)
                if (oldX != location[0] || oldY != location[1]) popup.j()
            }
            Unit
        }
        25 -> {
            val receiver = p1 as z1.q1_2
            val owner = secondArg as z1.s0_2
            // The block never resumes the continuation, so this case stays suspended until
            // cancelled, and then the registered handler runs.
            suspendCancellableCoroutine<Nothing> { continuation ->
                val state = owner.m
                val current = state.a
                current.b()
                state.b.set(n2.z_2(state, current))
                continuation.invokeOnCancellation(x2.g_2(5, receiver, owner))
            }
        }
        26 -> {
            val compositionContext = firstArg as o0.s1_2
            val hostView = secondArg as View
            try {
                // The finally block runs whether this call returns, throws or is cancelled.
                q9.s_2.f(compositionContext.r, o0.p1_2(2, null, 0))
            } finally {
                // only clear the tag if it still points at this composition context
                if (z1.z2_2.b(hostView) == compositionContext) {
                    hostView.setTag(R.id.androidx_compose_ui_view_composition_context, null)
                }
            }
            Unit
        }
        else -> (firstArg as Flow<Any?>).collect(StateCollector(2, secondArg as z1.s1_2))
