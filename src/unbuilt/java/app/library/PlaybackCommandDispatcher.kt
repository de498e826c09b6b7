/*
 * Extends the same dispatch with further branches. Branch 3 turns a key event into inserted text
 * or an editing command and returns whether the event was consumed. Branch 4 hands a throwable to
 * the receiver. Branches 5 and 6 move focus into or out of a hosted Android view and return one of
 * two f1.n_2 values. Branch 7 registers a listener once, and the fallback searches for the next
 * focusable Android view and returns whether focus moved. The trailing statements replace the HTTP
 * request properties, assemble the media item, and detach a surface holder.
 */
package app.library

import android.graphics.Rect
import android.net.Uri
import android.view.FocusFinder
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import java.util.Collections
import java.util.HashMap
        3 -> {
            // Key event handling for a text field
            val keyEvent = (p1 as q1.b_2).a
            val keyInput = receiver as e0.g1_2
            run {
                val selectionState = keyInput.f
                val editable = keyInput.d
                // Text is produced only on ACTION_DOWN with a non-control character; key-up events
                // and control keys go straight to the command check below.
                val text = if (keyEvent.action == KeyEvent.ACTION_DOWN && !Character.isISOControl(keyEvent.unicodeChar)) {
                    val deadKeys = keyInput.i
                    val unicodeChar = keyEvent.unicodeChar
                    // The high bit marks a dead key that combines with the next character
                    val codePoint: Int? = if ((unicodeChar and Int.MIN_VALUE) != 0) {
                        // The accent is stored with the high bit masked off, so 0x80000041 is kept
                        // as 0x41. No text results, so this key also falls through to the command
                        // check.
                        deadKeys.a = unicodeChar and Int.MAX_VALUE
                        null
                    } else {
                        val pendingAccent = deadKeys.a
                        if (pendingAccent != null) {
                            deadKeys.a = null
                            // getDeadChar returns 0 when the pair does not combine; the typed
                            // character is then used alone and the pending accent is dropped,
                            // because it was already cleared above.
                            val combined = KeyCharacterMap.getDeadChar(pendingAccent, unicodeChar)
                            if (combined == 0) unicodeChar else combined
                        } else {
                            unicodeChar
                        }
                    }
                    if (codePoint != null) n2.a_2(StringBuilder().appendCodePoint(codePoint).toString(), 1) else null
                } else null
                var consume = true
                if (text != null) {
                    // In a non-editable field the character is not inserted, and the event is
                    // reported unconsumed so other handlers can see it.
                    if (editable) {
                        val event = s8.p_2.l(text)
                        keyInput.a(event)
                        selectionState.a = null
                    } else {
                        consume = false
                    }
                } else if (l9.h.s(keyEvent) == 2) {
                    val command = keyInput.j.a(keyEvent)
                    // A command of 0 leaves the event unconsumed.
                    if (command != 0) {
                        // Commands 1–17 and 26–43 run even in a read-only field, while 18–25 and
                        // 44–48 need an editable one; for example, 20 in a read-only field returns
                        // false. Any value outside these ranges throws NullPointerException.
                        val editsText = when (command) {
                            in 1..17, in 26..43 -> false
                            in 18..25, in 44..48 -> true
                            else -> throw NullPointerException()
                        }
                        if (!editsText || editable) {
                            // The flag starts true and is handed to e0.f1_2, so the action can
                            // clear it; its final value becomes the branch result.
                            val commandConsumed = kotlin.jvm.internal.Ref.BooleanRef()
                            commandConsumed.element = true
                            val action = e0.f1_2(command, keyInput, commandConsumed)
                            val value = keyInput.c
                            val preparedSelection = i0.g0_2(value, keyInput.g, keyInput.a.d(), selectionState)
                            action.invoke(preparedSelection)
                            // When neither comparison finds a difference from the starting value,
                            // keyInput.k is not called, so a command that changes nothing sends no
                            // update.
                            if (!h2.g0_2.a(preparedSelection.f, value.b) || preparedSelection.g != value.a) {
                                keyInput.k.invoke(n2.t_2.a(value, preparedSelection.g, preparedSelection.f, 4))
                            }
                            // keyInput.h may be null; its flag is set only when it exists.
                            keyInput.h?.e = true
                            consume = commandConsumed.element
                        } else {
                            consume = false
                        }
                    } else {
                        consume = false
                    }
                } else {
                    consume = false
                }
                consume
            }
        }
        4 -> {
            val throwable = p1 as Throwable
            run {
                (receiver as n9.t0_2).l(throwable)
                Unit
            }
        }
        5 -> {
            // Move focus into the hosted view
            val direction = (p1 as f1.b_2).a
            val viewHolder = receiver as w2.m_2
            run {
                val hostedView = w2.j_2.c(viewHolder)
                // A view that already holds focus, itself or through a descendant, gets f1.n_2.b
                // without any focus request.
                val viewHasFocus = hostedView.isFocused || hostedView.hasFocus()
                val result = if (viewHasFocus) {
                    f1.n_2.b
                } else {
                    val focusOwner = (y1.f_2.u(viewHolder) as z1.v_2).focusOwner
                    val ownerView = y1.f_2.u(viewHolder) as View
                    // f1.n_2.c is returned when f1.d_2.D reports that focus could not be placed in
                    // the hosted view.
                    if (f1.d_2.D(hostedView, f1.d_2.I(direction), w2.j_2.b(focusOwner, ownerView, hostedView))) {
                        f1.n_2.b
                    } else {
                        f1.n_2.c
                    }
                }
                result
            }
        }
        6 -> {
            // Move focus out of the hosted view
            val direction = (p1 as f1.b_2).a
            val viewHolder = receiver as w2.m_2
            run {
                val hostedView = w2.j_2.c(viewHolder)
                // With no focus inside the hosted view there is nothing to move out of, so
                // f1.n_2.b is returned at once.
                if (!hostedView.hasFocus()) {
                    f1.n_2.b
                } else {
                    val focusOwner = (y1.f_2.u(viewHolder) as z1.v_2).focusOwner
                    val ownerView = y1.f_2.u(viewHolder) as View
                    // A view that is not a ViewGroup cannot contain a next target, so focus goes
                    // straight back to the owner view; if it refuses, the branch throws.
                    if (hostedView !is ViewGroup) {
                        if (!ownerView.requestFocus()) {
                            throw IllegalStateException("host view did not take focus")
                        }
                        f1.n_2.b
                    } else {
                        // Calculate previously focused rect
                        val previouslyFocusedRect = w2.j_2.b(focusOwner, ownerView, hostedView)

                        // When f1.d_2.I gives no direction, 130 is used instead of failing.
                        val androidDirection = f1.d_2.I(direction) ?: 130
                        val focusFinder = FocusFinder.getInstance()
                        val currentFocus = viewHolder.y
                        // The search starts from viewHolder.y when it is set; otherwise it starts
                        // from the rectangle computed above.
                        val nextFocus = if (currentFocus != null) {
                            focusFinder.findNextFocus(ownerView as ViewGroup, currentFocus, androidDirection)
                        } else {
                            focusFinder.findNextFocusFromRect(ownerView as ViewGroup, previouslyFocusedRect, androidDirection)
                        }
                        // Focus moves to the found view only when w2.j_2.a accepts it for
                        // hostedView; any other result returns focus to the owner view.
                        if (nextFocus != null && w2.j_2.a(hostedView, nextFocus)) {
                            nextFocus.requestFocus(androidDirection, previouslyFocusedRect)
                            f1.n_2.c
                        } else {
                            if (!ownerView.requestFocus()) {
                                throw IllegalStateException("host view did not take focus")
                            }
                            f1.n_2.b
                        }
                    }
                }
            }
        }
        7 -> {
            // Register a listener once
            val listener = p1 as () -> Unit
            val listeners = (receiver as z1.v_2).B0
            // The membership check makes registering the same listener twice a no-op.
            if (!listeners.h(listener)) {
                listeners.b(listener)
            }
            Unit
        }
        else -> {
            // Move focus between Android views
            val direction = (p1 as f1.b_2).a
            val composeView = receiver as z1.v_2
            run {
                var moved = false
                // Directions 7 and 8 skip the search entirely, so the branch returns false for
                // them.
                val isFocusOrRefocusKey = direction == 7 || direction == 8
                if (!isFocusOrRefocusKey) {
                    // Any other direction that f1.d_2.I cannot map throws rather than returning
                    // false.
                    val androidDirection = f1.d_2.I(direction)
                        ?: throw IllegalStateException("Invalid focus direction")
                    val focusedBounds = composeView.x()
                    // With no focused bounds, the search starts from the currently focused view
                    // instead of a rectangle.
                    val rect: Rect? = if (focusedBounds != null) h1.q_2.t(focusedBounds) else null

                    val focusFinder = FocusFinder.getInstance()
                    val findNextFocus = if (rect == null) {
                        focusFinder.findNextFocus(composeView, composeView.findFocus(), androidDirection)
                    } else {
                        focusFinder.findNextFocusFromRect(composeView, rect, androidDirection)
                    }
                    if (findNextFocus != null) {
                        // moved becomes true only when a candidate exists and f1.d_2.D reports
                        // success.
                        moved = f1.d_2.D(findNextFocus, androidDirection, rect)
                    }
                }
                moved
            }

        }

        // Branch 0 "load" and branch 2: media3 internals, kept out of the build
        // (HttpDataSource.RequestProperties.clearAndSet, MediaItem.Builder.build(),
        // ExoPlayerImpl.clearVideoSurfaceHolder)
                        val requestProperties = httpFactory.n as a0.f0_2
                        /**
                         * Field n is reset, and the map is cleared and refilled under one lock, so
                         * other code that locks the same object never sees it half replaced.
                         */
                        synchronized(requestProperties) {
                            requestProperties.n = null
                            (requestProperties.m_3 as HashMap<String, String>).clear()
                            (requestProperties.m_3 as HashMap<String, String>).putAll(headers)
                        }
                        // Assemble the media item for the stream
                        val clipping = k4.t_2()
                        val drm = k4.w()
                        val emptyList = Collections.EMPTY_LIST
                        val emptyImmutableList = l8.a1_2.p
                        val liveConfig = k4.y_2()
                        val requestMetadata = k4.c0_2.d
                        n4.b_2.h(drm.e == null || drm.d != null)
                        /**
                         * A local configuration exists only for a non-null uri, and it carries a
                         * DRM configuration only when drm.d is set.
                         */
                        val localConfig = if (uri != null) {
                            k4.b0_2(
                                uri, mimeType, if (drm.d != null) k4.x_2(drm) else null,
                                null, emptyList, null, emptyImmutableList, -9223372036854775807L
                            )
                        } else {
                            null
                        }
                        /**
                         * The media id and metadata from the load command are combined with
                         * default clipping, live and request settings.
                         */
                        val mediaItem = k4.g0_2(mediaId, k4.v_2(clipping), localConfig, k4.z_2(liveConfig), metadata, requestMetadata)
                    player.u1()
                    player.u1()
                    /**
                     * Only a holder that is the same instance as player.R is detached; a null or
                     * different holder leaves the current surface in place.
                     */
                    if (holder != null && holder === player.R) {
                        player.u1()
                        player.l1()
                        player.o1(null)
                        // After the surface is released, the reported surface size is reset to 0
                        // by 0.
                        player.h1(0, 0)
                    }
