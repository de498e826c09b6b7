/*
 * Bundles thirty small callbacks into one function object whose integer kind picks the behaviour.
 * The behaviours cover splitting grid lines into per-item constraints, placing measured children,
 * registering entries with dispose handles, handling key and touch input, building a text context
 * menu, resolving and caching typefaces, removing waiters under shared locks, finishing drags and
 * scrolls, and composing transforms. Each instance keeps a receiver and an argument from
 * construction, and invoke casts them, along with its input, to the types its kind expects, so a
 * mismatched instance fails with ClassCastException. Kinds 0 through 28 have their own branches,
 * and every other value, negatives included, runs the transform branch.
 */
package app.core

import android.graphics.Typeface
import android.view.MotionEvent
import cache.ResultCache
import callbacks.SelectionMode
import coroutines.CancellableTask
import coroutines.Launch
import drawing.BlockLayerNode
import drawing.GraphicsLayerNode
import drawing.OutlineHolder
import drawing.RectConverter
import drawing.ShapePath
import focus.FocusController
import fonts.DefaultFontFamily
import fonts.GenericFontFamily
import fonts.PlatformFonts
import fonts.TypefaceRequest
import fonts.TypefaceResult
import geometry.Offsets
import gestures.DragDelta
import gestures.DragState
import gestures.DragStopped
import gestures.DraggableNode
import androidx.compose.foundation.gestures.Orientation
import gestures.PendingRequest
import gestures.ScrollLogic
import gestures.ScrollingScope
import graphics.LayerProperties
import graphics.Transform
import handlers.SelectionDragHandler
import handles.DispatchState
import handles.DisposeHandle
import handles.HandleRegistry
import interaction.HoverEntry
import interaction.InteractionOwner
import interaction.NoOpDisposable
import interaction.PressEntry
import keys.KeyInput
import keyutil.KeyEvents
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import launchers.BuilderAccess
import layout.Placeable
import layout.PlacementScope
import matching.Match
import menu.MenuBuilder
import menu.MenuState
import modifiers.DrawScope
import modifiers.NodeCoordinator
import modifiers.NodeLocals
import observers.ReadListener
import paint.Painting
import platform.AndroidClipboard
import platform.Locals
import platform.SoftwareKeyboard
import platform.ViewConfig
import pointer.PointerInputChange
import pointer.TouchFilter
import runtime.CompositionImpl
import runtime.FrameAwaiter
import runtime.FrameClock
import runtime.MutableValue
import runtime.ObservableValue
import runtime.Recomposer
import runtime.RecomposerState
import scopes.ContextScope
import selection.CancellationHandle
import selection.TextSelectionManager
import state.SaveableRegistry
import tasks.Task
import tasks.TaskQueue
import textfield.HandleState
import textfield.KeyCodes
import textfield.MenuItemId
import textfield.TextFieldState
import textrange.TextRanges
import units.Constraints
import units.OffsetMath
import units.VelocityMath
import util.ArrayOps
import util.Checks
import util.Geometry
import vectors.Vectors
import velocity.VelocitySample
import velocity.VelocityTracker
import workers.WorkerPool
import wrappers.Holder

/**
 * The kind, receiver and argument are fixed for the object's life, so one instance always runs the
 * same branch against the same captured pair; arity 1 means only the input varies between calls.
 */
class DispatchLambda(val kind: Int, val receiver: Any?, val argument: Any?) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Returns whatever the chosen branch yields: Unit for side-effect branches, a Boolean for key
     * handlers, a list for kind 0, a handle or typeface result for the registration and font
     * branches, or an empty string for kind 6.
     */
    override fun invoke(input: Any?): Any? = when (kind) {

        // Turns a line index into one (itemIndex, Constraints) pair per span, numbering items from
        // the line's first index and handing out slots left to right; for example firstItemIndex 5
        // with spans 2 and 1 gives (5, slots 0..2) and (6, slots 2..3).
        0 -> {
            val lineIndex = (input as Number).toInt()
            val line = (receiver as LineProvider).getLine(lineIndex)
            var itemIndex = line.firstItemIndex
            val spans = line.spans
            // Presized to the span count because exactly one pair is added per span.
            val result = ArrayList<Pair<Int, Constraints>>(spans.size)
            val tracker = argument as SlotTracker
            var startSlot = 0
            for (index in 0 until spans.size) {
                // The span is converted to Int and used both as the width passed to the tracker
                // and as the step for the next start slot, so the slots used by one item never
                // overlap the next.
                val span = (spans[index] as SpanSize).value.toInt()
                result.add(Pair(itemIndex, Constraints(tracker.constraints(startSlot, span))))
                itemIndex++
                startSlot += span
            }
            result
        }

        // Places every placeable of every measured item at the item's offset plus its visual
        // offset, then reads the observable value after the loop without using the result.
        1 -> {
            val layoutResult = input as PlacementScope
            val items = receiver as ArrayList<*>
            for (i in 0 until items.size) {
                val lineInfo = items[i] as MeasuredItem
                val placeables = lineInfo.placeables
                // Int.MIN_VALUE is the unset marker, so placing an item before its position has
                // been set throws IllegalArgumentException with this message instead of placing it
                // at a bogus offset.
                require(lineInfo.positionOffset != Int.MIN_VALUE) { "position() should be called first" }
                for (index in 0 until placeables.size) {
                    val measured = placeables[index] as Placeable
                    val itemOffset = lineInfo.offset
                    // The handler is told about each placeable by index and item key before that
                    // placeable is placed.
                    lineInfo.placementHandler.onPlaced(index, lineInfo.key)
                    PlacementScope.placeRelative(layoutResult, measured, OffsetMath.add(itemOffset, lineInfo.visualOffset))
                }
            }
            (argument as ObservableValue).value
            Unit
        }

        // Attaches the placeable to the scope, then places it at its own offset from the origin
        // using the z-index taken from the layer properties and a null layer block.
        2 -> {
            val layoutResult = input as PlacementScope
            val measured = receiver as Placeable
            val zIndex = (argument as LayerProperties).zIndex
            val origin = Geometry.packInts(0, 0)
            PlacementScope.attach(layoutResult, measured)
            measured.placeAt(OffsetMath.add(origin, measured.offset), zIndex, null)
            Unit
        }

        // Adds the argument to the registry's entries and returns a DisposeHandle tagged 0 that
        // carries both the registry and the added entry.
        3 -> {
            val registry = receiver as HandleRegistry
            @Suppress("UNCHECKED_CAST")
            (registry.entries as MutableCollection<Any?>).add(argument)
            DisposeHandle(0, registry, argument)
        }

        // Returns true only if the field is in the selection handle state and the key code and
        // event type both match; only then is the selection manager's handle cleared, and all
        // other keys pass through unhandled.
        4 -> {
            val keyEvent = (input as KeyInput).nativeEvent
            var handled = false
            // Back key while selecting leaves selection mode
            if ((receiver as TextFieldState).handleState() == HandleState.Selection && keyEvent.keyCode == 4 && KeyEvents.type(keyEvent) == 1) {
                (argument as TextSelectionManager).setHandle(null)
                handled = true
            }
            handled
        }

        // Uses the guard below so that only qualifying hardware key events are considered, and
        // reports false for everything else so other handlers still see them.
        5 -> {
            val keyEvent = (input as KeyInput).nativeEvent
            val focusController = receiver as FocusController
            val inputDevice = keyEvent.device
            var handled = false

            // Directional keys from a physical D-pad move focus; the center key shows the keyboard
            if (inputDevice != null && inputDevice.supportsSource(513)
                && !inputDevice.isVirtual && KeyEvents.type(keyEvent) == 2 && keyEvent.source != 257
            ) {
                // Each of the four direction keys calls the focus controller with its own integer,
                // and the key counts as handled only if that call returns true.
                if (KeyCodes.matches(19, keyEvent)) {
                    handled = (focusController as androidx.compose.ui.focus.b_2).e(5)
                } else if (KeyCodes.matches(20, keyEvent)) {
                    handled = (focusController as androidx.compose.ui.focus.b_2).e(6)
                } else if (KeyCodes.matches(21, keyEvent)) {
                    handled = (focusController as androidx.compose.ui.focus.b_2).e(3)
                } else if (KeyCodes.matches(22, keyEvent)) {
                    handled = (focusController as androidx.compose.ui.focus.b_2).e(4)
                } else if (KeyCodes.matches(23, keyEvent)) {
                    // The center key reports handled even when the field has no keyboard
                    // controller, so the event is consumed either way.
                    val keyboard = (argument as TextFieldState).keyboardController
                    if (keyboard != null) {
                        (keyboard as SoftwareKeyboard).show()
                    }
                    handled = true
                }
            }
            handled
        }

        // Acts as a per-match replacement callback: the first start is recorded once, guarded by
        // the -1 marker, and the end is moved past each later match. For example, matches spanning
        // 3..5 and 9..10 leave start 3 and end 11, and returning an empty string removes every
        // match from the text.
        6 -> {
            val match = input as Match
            val start = receiver as Ref.IntRef
            if (start.element == -1) {
                start.element = match.range().first
            }
            (argument as Ref.IntRef).element = match.range().last + 1
            ""
        }

        // Kinds 7 and 8 differ only in which node type supplies the layer block used to place the
        // child.
        7 -> {
            val layoutResult = input as PlacementScope
            val measured = receiver as Placeable
            PlacementScope.placeWithLayer(layoutResult, measured, (argument as BlockLayerNode).layerBlock)
            Unit
        }

        8 -> {
            val layoutResult = input as PlacementScope
            val measured = receiver as Placeable
            PlacementScope.placeWithLayer(layoutResult, measured, (argument as GraphicsLayerNode).layerBlock)
            Unit
        }

        // Moves the selection to the pointer only when the manager has focus, the text is
        // non-empty, and a layout result exists. The change is consumed only in that case, so
        // otherwise the pointer event stays available to other handlers.
        9 -> {
            val change = input as PointerInputChange
            val dragHandler = receiver as SelectionDragHandler
            val position = change.position
            val selectionMode = argument as SelectionMode
            val manager = dragHandler.target as TextSelectionManager
            var consumed = false
            if (manager.hasFocus() && manager.fieldValue().text.content.length != 0) {
                val state = manager.state
                if (state != null && state.layoutResult() != null) {
                    dragHandler.updateSelection(manager.fieldValue(), position, false, selectionMode)
                    consumed = true
                }
            }
            if (consumed) {
                change.consume()
            }
            Unit
        }

        // Adds four menu items, each with its own CancellationHandle index from 0 to 3. Item 1
        // needs a non-collapsed selection and an editable field, item 2 a non-collapsed selection,
        // item 3 an editable field whose clipboard holds text, and item 4 a selection ending
        // before the text end. For example, text of length 10 with selection 4..10 disables item
        // 4.
        10 -> {
            val menuScope = input as MenuBuilder
            val manager = receiver as TextSelectionManager
            val editable: MutableValue = manager.editable
            val collapsed = TextRanges.isCollapsed(manager.fieldValue().selection)
            val menuState = argument as MenuState
            MenuBuilder.addItem(menuScope, MenuItemId(1), !collapsed && (editable.value as Boolean), CancellationHandle(menuState, manager, 0))
            MenuBuilder.addItem(menuScope, MenuItemId(2), !collapsed, CancellationHandle(menuState, manager, 1))
            val canPaste: Boolean
            if (editable.value as Boolean) {
                val clipboard = manager.clipboard
                if (clipboard != null) {
                    val description = (clipboard as AndroidClipboard).clipboardManager.primaryClipDescription
                    canPaste = description?.hasMimeType("text/*") ?: false
                } else {
                    canPaste = false
                }
            } else {
                canPaste = false
            }
            MenuBuilder.addItem(menuScope, MenuItemId(3), canPaste, CancellationHandle(menuState, manager, 2))
            MenuBuilder.addItem(
                menuScope, MenuItemId(4),
                TextRanges.end(manager.fieldValue().selection) != manager.fieldValue().text.content.length,
                CancellationHandle(menuState, manager, 3)
            )
            Unit
        }

        // Ignores its input and resolves a typeface from the request's family, weight and style.
        // Only a null, default or generic family yields a result; any other family produces null,
        // which is turned into an IllegalStateException.
        11 -> {
            val key = argument as TypefaceRequest
            val family = key.fontFamily
            val weight = key.fontWeight
            val style = key.fontStyle
            // A missing family falls back to the platform default typeface
            val result: TypefaceResult? = if (family == null || family is DefaultFontFamily) {
                TypefaceResult(PlatformFonts.create(null, weight, style) as Typeface?)
            } else if (family is GenericFontFamily) {
                // A GenericFontFamily loads the platform typeface of its own name.
                TypefaceResult(PlatformFonts.create(family.name, weight, style) as Typeface?)
            } else {
                null
            }
            if (result == null) {
                throw IllegalStateException("Could not load font")
            }
            result
        }

        // Updates the cache under the shared font lock: a cacheable result is stored under its
        // request, and a non-cacheable one removes any entry already held for that request.
        12 -> {
            val typeface = input as TypefaceResult
            val fontScope = receiver as TypefaceCache
            val lock = fontScope.lock as PlatformFonts
            val key = argument as TypefaceRequest
            synchronized(lock) {
                if (typeface.cacheable) {
                    (fontScope.entries as ResultCache).put(key, typeface)
                } else {
                    (fontScope.entries as ResultCache).remove(key)
                }
            }
            Unit
        }

        // Removes the awaiter under the clock's lock and resets the counter to 0 only once the
        // list is empty, so the count and the list change together.
        13 -> {
            val clock = receiver as FrameClock
            val lock = clock.lock
            val awaiter = argument as FrameAwaiter
            synchronized(lock) {
                clock.awaiters.remove(awaiter)
                if (clock.awaiters.isEmpty()) {
                    clock.awaiterCount.set(0)
                }
            }
            Unit
        }

        // The waiter is removed under the pool's lock, the same lock that must guard every other
        // access to the waiters list.
        14 -> {
            val pool = receiver as WorkerPool
            val lock = pool.lock
            val task = argument as CancellableTask
            synchronized(lock) {
                @Suppress("UNCHECKED_CAST")
                (pool.waiters as ArrayList<Any?>).remove(task)
            }
            Unit
        }

        // Under the recomposer lock, closeCause is set to the argument even when that is null. The
        // state becomes ShutDown only if it currently holds null, so a state that was already set
        // is left unchanged.
        15 -> {
            val error = input as Throwable?
            val recomposer = receiver as Recomposer
            val lock = recomposer.lock
            val cause = argument as Throwable?
            synchronized(lock) {
                if (cause != null) {
                    if (error != null && error !is CancellationException) {
                        android.support.v4.media.session.b_2.p(cause, error)
                    }
                }
                recomposer.closeCause = cause
                recomposer.stateFlow.compareAndSet(null, RecomposerState.ShutDown)
            }
            Unit
        }

        // Every read value is recorded by the composition first and then forwarded to the optional
        // listener; a null listener is simply skipped.
        16 -> {
            (receiver as CompositionImpl).recordRead(input)
            (argument as ReadListener?)?.onRead(input)
            Unit
        }

        // Starts the launch in the given scope with the owner wrapped in a BuilderAccess, and
        // returns a NoOpDisposable.
        17 -> {
            val scope = receiver as ContextScope
            val owner = argument as InteractionOwner
            Launch.start(scope, null, BuilderAccess(owner, null), 1)
            NoOpDisposable()
        }

        // Adds the child to the owner's children and returns a DisposeHandle tagged 1 that carries
        // both of them.
        18 -> {
            val owner = receiver as InteractionOwner
            val child = argument as InteractionOwner
            owner.children.add(child)
            DisposeHandle(1, owner, child)
        }

        19 -> {
            val owner = receiver as InteractionOwner
            val entry = argument as HoverEntry
            DisposeHandle(2, owner, entry)
        }

        // Adds the press entry to the owner's listeners and returns a DisposeHandle tagged 3 that
        // carries the owner and the entry.
        20 -> {
            val owner = receiver as InteractionOwner
            val entry = argument as PressEntry
            owner.listeners.add(entry)
            DisposeHandle(3, owner, entry)
        }

        // For events whose masked action is 0, the filter's Boolean result sets the dispatch mode
        // to 2 when true or 3 when false. For any other action the filter is still called, but its
        // result leaves the mode unchanged.
        21 -> {
            val motionEvent = input as MotionEvent
            val touchFilter = argument as TouchFilter
            if (motionEvent.actionMasked == 0) {
                val dispatchState = receiver as DispatchState
                dispatchState.mode = if (touchFilter.onTouchEvent.invoke(motionEvent) as Boolean) 2 else 3
            } else {
                touchFilter.onTouchEvent.invoke(motionEvent)
            }
            Unit
        }

        // The content is drawn before the shape, so the outline's path is painted on top of it;
        // kind 23 does the same with a ShapePath given directly.
        22 -> {
            val subClipDrawScope = input as DrawScope
            subClipDrawScope.drawContent()
            Painting.drawShape(subClipDrawScope, (receiver as OutlineHolder).path, argument as RectConverter, 0f, null, 60)
            Unit
        }

        23 -> {
            val subClipDrawScope = input as DrawScope
            subClipDrawScope.drawContent()
            Painting.drawShape(subClipDrawScope, receiver as ShapePath, argument as RectConverter, 0f, null, 60)
            Unit
        }

        // Removes the captured task from its queue.
        24 -> {
            (receiver as TaskQueue).remove(argument as Task)
            Unit
        }

        // Reads the registry from the holder at call time rather than at construction, then
        // releases the pending request.
        25 -> {
            ((receiver as Holder).value as SaveableRegistry).release(argument as PendingRequest)
            Unit
        }

        // Ends a drag. It records the last pointer position, computes per-axis velocity capped by
        // the maximum fling velocity, resets both axis trackers, and posts DragStopped if the node
        // has a channel. A non-positive limit on either axis throws before any velocity is
        // computed; for example, a maximum of 8000 gives a limit of 8000 on each axis.
        26 -> {
            val change = input as PointerInputChange
            val tracker = receiver as VelocityTracker
            val yTracker = tracker.yTracker
            val xTracker = tracker.xTracker
            Geometry.addPosition(tracker, change)
            val draggableNode = argument as DraggableNode
            val maxVelocity = (NodeLocals.currentValueOf(draggableNode, Locals.viewConfiguration) as ViewConfig).maximumFlingVelocity()
            val limit = Vectors.pack(maxVelocity, maxVelocity)
            if (!(VelocityMath.x(limit) > 0f) || !(VelocityMath.y(limit) > 0f)) {
                Checks.throwIllegalArgument("maximumVelocity should be a positive value. You specified=" + VelocityMath.asString(limit))
            }
            val velocity = Vectors.pack(xTracker.velocity(VelocityMath.x(limit)), yTracker.velocity(VelocityMath.y(limit)))
            // Clear the recorded samples so the next drag starts fresh
            val xSamples = xTracker.samples as Array<VelocitySample?>
            ArrayOps.fill(0, xSamples.size, null, xSamples)
            xTracker.size = 0
            val ySamples = yTracker.samples as Array<VelocitySample?>
            ArrayOps.fill(0, ySamples.size, null, ySamples)
            yTracker.size = 0
            // The last position is cleared together with the samples so no stale point carries
            // into the next gesture.
            tracker.lastPosition = 0L
            val channel = draggableNode.channel
            if (channel != null) {
                // NaN components are replaced by 0 so DragStopped always carries a finite
                // velocity; with no channel nothing is posted, but the trackers are still reset.
                val stopVelocity = Vectors.pack(
                    if (java.lang.Float.isNaN(VelocityMath.x(velocity))) 0f else VelocityMath.x(velocity),
                    if (!java.lang.Float.isNaN(VelocityMath.y(velocity))) VelocityMath.y(velocity) else 0f
                )
                channel.offer(DragStopped(stopVelocity))
            }
            Unit
        }

        27 -> {
            val dragDelta = input as DragDelta
            val scrollingScope = receiver as ScrollingScope
            val scrollLogic = argument as ScrollLogic
            val delta = dragDelta.offset
            // Keep only the component along the scroll orientation
            val adjusted = if (scrollLogic.orientation == Orientation.Horizontal) {
                Offsets.copyWith(delta, 0f, 1)
            } else {
                Offsets.copyWith(delta, 0f, 2)
            }
            val target = scrollingScope.logic
            // Source 1 is set before either path so both the overscroll handler and the direct
            // dispatch see it.
            target.source = 1
            val overscroll = target.overscroll
            // Overscroll is applied only when it exists and the state can scroll in at least one
            // direction; otherwise the adjusted delta goes straight to dispatchScroll.
            if (overscroll != null && (target.scrollableState.canScrollForward() || target.scrollableState.canScrollBackward())) {
                overscroll.applyToScroll(adjusted, target.source, target.performScroll)
            } else {
                ScrollLogic.dispatchScroll(target, target.scrollScope, adjusted, 1)
            }
            Unit
        }

        // Takes the pending delta and zeroes it before calling the callback, so any delta gathered
        // during the callback is kept for the next call; for example, a pending 12.5 reaches the
        // callback while the state already holds 0.
        28 -> {
            (input as Number).toLong()
            val dragState = receiver as DragState
            val pending = dragState.pendingDelta
            dragState.pendingDelta = 0f
            @Suppress("UNCHECKED_CAST")
            (argument as (Any?) -> Any?).invoke(pending)
            Unit
        }

        else -> {
            // For every kind outside 0 to 28, the incoming transform is chained with the captured
            // one through then, and the result is passed to the coordinator.
            val transform = input as Transform
            (receiver as NodeCoordinator).updateTransform(transform.then(argument as Transform))
            Unit
        }
    }
}
