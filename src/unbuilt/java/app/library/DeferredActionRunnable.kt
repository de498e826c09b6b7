/*
 * Adds further branches of DeferredActionRunnable.run. Each branch casts target to the type its
 * kind expects and acts on it once, except kind 11, which keeps reposting itself on animation
 * frames until its stop test passes. A target of the wrong type for its kind ends in
 * ClassCastException. The final else handles every kind without its own branch by replaying the
 * host view's last motion event.
 */
package app.library

import android.os.SystemClock
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.Toolbar
            1 -> {
                val liveData = target as androidx.lifecycle.a0_2<Any?>
                var value: Any?
                synchronized(liveData.a_3) {
                    // f is read and reset to the sentinel k under one lock on a_3, so a writer
                    // holding the same lock cannot store a value between the read and the reset. h
                    // then runs outside the lock.
                    value = liveData.f
                    liveData.f = androidx.lifecycle.a0_2.k
                }
                liveData.h(value)
            }

            2 -> {
                val dialog = target as c4.j_2
                dialog.d0.onDismiss(dialog.l0)
            }

            3 -> {
                val dialog = target as c4.n_2
                // k() runs only when R is set; when R is null, this kind does nothing.
                if (dialog.R != null) {
                    dialog.k()
                }
            }

            4 -> (target as c4.d0_2).y(true)
            5 -> (target as f5.m_2).b()
            6 -> (target as j7.o_2).e()
            7 -> {
                val signInClient = (target as androidx.lifecycle.f0_2<*>).m as j7.o_2
                // The message is the runtime class name of signInClient.d followed by the fixed
                // text; for a class named Foo, this gives "Foo disconnecting because it was signed
                // out."
                signInClient.d.x(
                    signInClient.d.javaClass.getName().plus(
                        " disconnecting because it was signed out."
                    )
                )
            }

            8 -> (target as j7.w).j.c(h7.a_2(4))
            9 -> {
                val textView = target as m.c0_2
                // x is cleared before drawableStateChanged runs, so that refresh already sees it
                // as null.
                textView.x = null
                textView.drawableStateChanged()
            }

            /**
             * Because of the safe calls, nothing happens when l or its D is null.
             */
            10 -> (target as Toolbar).l?.D?.j()
            // Auto-scroll step, re-posted on every animation frame while active
            11 -> {
                val helper = target as n3.d_2
                val host = helper.n
                val scroller = helper.l
                // Work happens only while z is true; once z is cleared, this runnable is not
                // reposted, and the loop stays stopped until something posts it again.
                if (helper.z) {
                    if (helper.x) {
                        // Clearing x makes this reset run once per start: e and f get the current
                        // time, g becomes -1 so the time-limit test below stays off, and h becomes
                        // 0.5.
                        helper.x = false
                        val now = AnimationUtils.currentAnimationTimeMillis()
                        scroller.e = now
                        scroller.g = -1L
                        scroller.f = now
                        scroller.h = 0.5f
                    }
                    // Stops the loop when g is positive and the current time is past g + i, or
                    // when helper.e() returns false. For g = 1000 and i = 500, a frame at 1600
                    // stops it.
                    if (scroller.g > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.g + scroller.i ||
                        !helper.e()
                    ) {
                        helper.z = false
                    } else {
                        if (helper.y) {
                            // Clearing y makes a single ACTION_CANCEL (action 3) go to host at
                            // coordinates 0,0, and the event is recycled right after.
                            helper.y = false
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val cancelEvent = MotionEvent.obtain(
                                uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0
                            )
                            host.onTouchEvent(cancelEvent)
                            cancelEvent.recycle()
                        }
                        if (scroller.f == 0L) {
                            // Refuses to compute a delta while f is 0, because the elapsed time
                            // would then be measured from time zero.
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val currentTime = AnimationUtils.currentAnimationTimeMillis()
                        val progress = scroller.a(currentTime)
                        // The factor 4p - 4p² peaks at 1 when p = 0.5 and is 0 at p = 0 or 1. With
                        // 16 ms passed, p = 0.5 and d = 2, this gives 32.
                        val scrollDelta = (currentTime - scroller.f).toFloat() *
                                (-4.0f * progress * progress + progress * 4.0f) * scroller.d
                        // f moves forward after each step, so the next delta covers only the time
                        // since this frame.
                        scroller.f = currentTime
                        // toInt() drops the fraction, so a delta of 0.9 scrolls nothing.
                        helper.B.scrollListBy(scrollDelta.toInt())
                        @Suppress("UNUSED_VARIABLE")
                        val viewCompatField = k3.t_2.a
                        host.postOnAnimation(this)
                    }
                }
            }

            12 -> {
                val client = target as t6.n_2
                // Removes the entry keyed by the binder of client.e.a from client.g.p.
                client.g.p.remove(client.e.a.binder)
            }

            // Re-send the last motion event as a simulated event
            else -> {
                val view = target as z1.v_2
                // Drops any other pending post of this same runnable before acting, so replays do
                // not stack up.
                view.removeCallbacks(this)
                val lastEvent = view.y0_3
                if (lastEvent != null) {
                    val isMouse = lastEvent.getToolType(0) == 3
                    val actionMasked = lastEvent.actionMasked
                    // Tool type 3 is TOOL_TYPE_MOUSE. Mouse events are skipped on ACTION_UP (1) or
                    // ACTION_HOVER_EXIT (10), and events from other tools are skipped only on
                    // ACTION_UP.
                    if (if (isMouse) actionMasked != 10 && actionMasked != 1 else actionMasked != 1) {
                        // ACTION_HOVER_MOVE (7) and ACTION_HOVER_ENTER (9) are replayed as 7, and
                        // anything else is replayed as ACTION_MOVE (2). A touch ACTION_DOWN (0) is
                        // therefore sent as 2.
                        val simulatedAction = if (actionMasked != 7 && actionMasked != 9) 2 else 7
                        view.H(lastEvent, simulatedAction, view.z0, false)
                    }
                }
            }
