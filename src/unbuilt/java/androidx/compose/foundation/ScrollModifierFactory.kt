package androidx.compose.foundation

import core.ScrollState
import functions.ComposableFunction
import gestures.Orientation
import kotlin.jvm.internal.Lambda
import runtime.Composer
import scroll.ScrollUtils

class ScrollModifierFactory(
    val scrollState: ScrollState,
    val isVertical: Boolean
) : Lambda<Any?>(3), ComposableFunction {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val composer = p2 as Composer
        composer.startReplaceGroup(1478351300)
        val inner = ScrollSemanticsElement(scrollState, isVertical)
        // Orientation follows isVertical. The state's own interaction source is passed so drag
        // interactions are reported there.
        val outer0 = ScrollUtils.scrollable(
            inner,
            scrollState,
            if (isVertical) Orientation.Vertical else Orientation.Horizontal,
            true,
            null,
            scrollState.interactionSource,
            composer
        )
        // The layout element is appended after the scrollable chain, so it sits innermost.
        val result = outer0.then(ScrollingLayoutElement(scrollState, isVertical))
        composer.end(false)
        return result
    }
}
