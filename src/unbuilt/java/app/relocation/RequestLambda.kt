/*
 * Packs several no-argument callbacks into one Lambda class: kind picks the behaviour, and owner,
 * target and action hold that behaviour's captured values. Their types differ per kind, and each
 * branch casts them accordingly. Kinds 0 and 5 return a computed value; every other kind acts
 * through side effects and returns Unit. The secondary constructors fix kinds 0 and 4 and place
 * their arguments in the slots those branches read.
 */
package app.relocation

import android.view.View
import app.attach.DetachWatcher
import app.border.OutlineNode
import app.collection.GrowableArray
import app.collection.VectorList
import app.flow.Stream
import app.geometry.Bounds
import app.graphics.CanvasTarget
import app.helpers.ViewHelpers
import app.layer.DrawLayer
import app.motion.MotionValue
import app.motion.TransitionInput
import app.motion.TransitionModel
import app.motion.TransitionResult
import app.node.Coordinator
import app.node.LookaheadPass
import app.node.MeasuredLayout
import app.node.NodeDelegate
import app.node.NodeDrawScope
import app.node.TreeNode
import app.platform.HostView
import app.pooling.PoolListener
import app.runtime.StateHolder
import app.scroll.PendingRequest
import app.scroll.ScrollSession
import app.scroll.ScrollSpec
import app.scroll.ViewportNode
import app.shared.KeyedBuilder
import app.unit.SizeMath
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/** Shared no-argument callback; [kind] selects the behaviour. */
class RequestLambda(
    @JvmField val owner: Any?,
    @JvmField val target: Any?,
    @JvmField val action: Any?,
    @JvmField val kind: Int
) : Lambda<Any?>(0), () -> Any? {
    /**
     * Kind 0: the bounds block is kept in action and the coordinates in target.
     */
    constructor(owner: BringIntoViewOwner, coordinates: Coordinator, block: () -> Bounds?) : this(owner, coordinates, block, 0)
    /**
     * The canvas goes into owner and the coordinator into target, the slots that kind 4 casts them
     * from.
     */
    constructor(coordinator: Coordinator, canvas: CanvasTarget, layer: DrawLayer) : this(canvas, coordinator, layer, 4)

    override fun invoke(): Any? {
        val actionValue = this.action
        val targetValue = this.target
        val ownerValue = this.owner
        when (kind) {
            0 -> {
                val host = ownerValue as BringIntoViewOwner
                // A null bounds result gives a null return, with no viewport check.
                val bounds = BringIntoViewOwner.resolveBounds(host, targetValue as Coordinator, actionValue as () -> Bounds?)
                val visible: Bounds?
                if (bounds != null) {
                    val viewport = host.viewport
                    // A zero viewport size is treated as not yet placed, and the request fails
                    // rather than computing an offset.
                    if (SizeMath.sameSize(viewport.viewportSize, 0L)) {
                        throw IllegalStateException("Expected BringIntoViewRequester to not be used before parents are placed.")
                    }
                    // the xor flips the sign bit of both packed 32-bit halves
                    visible = bounds.translate(viewport.offsetToReveal(bounds, viewport.viewportSize) xor -0x7FFFFFFF80000000L)
                } else {
                    visible = null
                }
                return visible
            }
            1 -> {
                val result = ownerValue as Ref.ObjectRef<Any?>
                val shape = (targetValue as OutlineNode).shape
                val scope = actionValue as NodeDrawScope
                // Kind 1 returns Unit; the caller reads the outline from the ref's element.
                result.element = shape.createOutline(scope.canvasScope.size(), scope.layoutDirection, scope)
            }
            2 -> {
                val node = ownerValue as ViewportNode
                val queue = node.requestQueue
                // resume pending requests from the end while their bounds are visible
                while (true) {
                    val pending = queue.items as GrowableArray
                    if (!pending.isNotEmpty()) {
                        break
                    }
                    if (pending.isEmpty()) {
                        throw NoSuchElementException("MutableVector is empty.")
                    }
                    val last = pending.size - 1
                    // A request whose bounds lambda returns null counts as visible and is resumed.
                    // The loop stops at the first request, from the end, whose bounds lie outside
                    // the viewport.
                    val bounds = (pending.content[last] as PendingRequest).bounds.invoke() as Bounds?
                    if (if (bounds == null) false else !node.isVisible(bounds, node.viewportSize)) {
                        break
                    }
                    (pending.removeAt(pending.size - 1) as PendingRequest).continuation.resumeWith(Result.success(Unit))
                }
                // The focus flag is cleared only once focused bounds exist and are fully visible.
                // After that, the session target is recomputed from the spec whether or not
                // anything was resumed.
                if (node.pendingFocus) {
                    val focused = node.focusedBounds()
                    if (focused != null && node.isVisible(focused, node.viewportSize)) {
                        node.pendingFocus = false
                    }
                }
                (targetValue as ScrollSession).target = ViewportNode.scrollTarget(node, actionValue as ScrollSpec)
            }
            3 -> {
                val parentDelegate = actionValue as NodeDelegate
                val pass = ownerValue as LookaheadPass
                val delegate = pass.delegate
                // Kind 3 runs one placement pass over the lookahead children, first resetting
                // pendingCount.
                delegate.pendingCount = 0

                val first = delegate.node.childVector()
                val firstSize = first.size
                val firstContent = first.content
                // Each child saves its last order, and placeOrder is set to Int.MAX_VALUE so that
                // a child not placed this pass keeps that value. A usage of 2 is changed to 3.
                for (i in 0 until firstSize) {
                    val child = (firstContent[i] as TreeNode).delegate.lookahead!!
                    child.previousOrder = child.placeOrder
                    child.placeOrder = Int.MAX_VALUE
                    if (child.usage == 2) {
                        child.usage = 3
                    }
                }

                val second = delegate.node.childVector()
                val secondSize = second.size
                val secondContent = second.content
                // usedByParent is cleared so that only placement in this pass can set it again.
                for (i in 0 until secondSize) {
                    val child = (secondContent[i] as TreeNode).delegate.lookahead!!
                    child.alignment.usedByParent = false
                }

                val state = pass.innerCoordinator().lookaheadState
                // The parent's placingForAlignment flag is copied to each child's lookahead state
                // before placement and reset to false afterwards, so it holds only during
                // placeChildren.
                if (state != null) {
                    val placing = state.placingForAlignment
                    val children = parentDelegate.node.childList() as VectorList
                    val size = children.vector.size
                    for (i in 0 until size) {
                        val childState = ((children.get(i) as TreeNode).chain.outer as Coordinator).currentLookahead()
                        if (childState != null) {
                            childState.placingForAlignment = placing
                        }
                    }
                }
                (targetValue as MeasuredLayout).measureResult().placeChildren()
                // The lookahead state is read again after placement, and children are reset only
                // if it is still present.
                if (pass.innerCoordinator().lookaheadState != null) {
                    val children = parentDelegate.node.childList() as VectorList
                    val size = children.vector.size
                    for (i in 0 until size) {
                        val childState = ((children.get(i) as TreeNode).chain.outer as Coordinator).currentLookahead()
                        if (childState != null) {
                            childState.placingForAlignment = false
                        }
                    }
                }

                val third = delegate.node.childVector()
                val thirdSize = third.size
                val thirdContent = third.content
                // A child still at Int.MAX_VALUE was not placed this pass. It is marked unplaced
                // only if it was placed before: previous 2 and now MAX is marked, while previous
                // MAX and now MAX is skipped.
                for (i in 0 until thirdSize) {
                    val child = (thirdContent[i] as TreeNode).delegate.lookahead!!
                    val previous = child.previousOrder
                    val order = child.placeOrder
                    if (previous != order && order == Int.MAX_VALUE) {
                        child.markUnplaced()
                    }
                }

                val fourth = delegate.node.childVector()
                val fourthSize = fourth.size
                val fourthContent = fourth.content
                for (i in 0 until fourthSize) {
                    val child = (fourthContent[i] as TreeNode).delegate.lookahead!!
                    // Alignment usage was cleared before placement, so what placeChildren set is
                    // kept as this pass's usage.
                    child.alignment.previousUsedByParent = child.alignment.usedByParent
                }
            }
            4 -> {
                val coordinator = targetValue as Coordinator
                val canvas = ownerValue as CanvasTarget
                val layer = actionValue as DrawLayer
                // Kind 4 draws the coordinator onto the canvas, using the given layer.
                coordinator.drawWith(canvas, layer)
            }
            5 -> {
                val value = (ownerValue as StateHolder).value as MotionValue
                val model = targetValue as TransitionModel
                // The stream and motion values are read at call time, so each call uses their
                // current state.
                val builder = KeyedBuilder(model.source.current.value as Stream, value)
                return TransitionResult(model, value, actionValue as TransitionInput, builder)
            }
            else -> {
                // The default kind detaches both listeners: the detach watcher from the view, and
                // the pool listener from the view's holder.
                val view: View = ownerValue as HostView
                view.removeOnAttachStateChangeListener(targetValue as DetachWatcher)
                val listener = actionValue as PoolListener
                ViewHelpers.holderFor(view).listeners.remove(listener)
            }
        }
        // Reached by every kind except 0 and 5, which return earlier.
        return Unit
    }
}
