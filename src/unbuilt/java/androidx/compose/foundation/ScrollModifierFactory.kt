/*
 * Builds a scroll Modifier chain in a fixed order. A semantics element comes first, then the
 * scrollable gesture handling, which uses the scroll state's own interaction source, then a layout
 * element that offsets content by the scroll state.
 */
package androidx.compose.foundation

import core.ScrollState
import functions.ComposableFunction
import androidx.compose.foundation.gestures.Orientation
import kotlin.jvm.internal.Lambda
import androidx.compose.runtime.Composer
import scroll.ScrollUtils

class ScrollModifierFactory(
    val scrollState: ScrollState,
    val isVertical: Boolean
) : Lambda<Any?>(3), ComposableFunction {

    override fun invoke(receiver: Any?, rawComposer: Any?, changed: Any?): Any? {
        val composer = rawComposer as Composer
        composer.startReplaceGroup(1478351300)
        val inner = ScrollSemanticsElement(scrollState, isVertical)
        val scrollableChain = ScrollUtils.scrollable(
            inner,
            scrollState,
            if (isVertical) Orientation.Vertical else Orientation.Horizontal,
            true,
            null,
            scrollState.interactionSource,
            composer
        )
        val result = scrollableChain.then(ScrollingLayoutElement(scrollState, isVertical))
        composer.end(false)
        return result
    }
}
