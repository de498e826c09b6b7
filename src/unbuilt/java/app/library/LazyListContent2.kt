/*
 * Casts its argument to a LazyListScope and adds one item per element of items, with a
 * ListItemGetter as the key and a TrackListItem, wrapped as a composable lambda, as each item's
 * content.
 */
package app.library

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.internal.composableLambdaInstance

class LazyListContent2(val index: Int, val updatedAt: Long, val items: List<Any?>, val expanded: Boolean) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        val scope = p as LazyListScope
        val count = items.size
        val getter = ListItemGetter(7, items)
        val lambda = TrackListItem(index, updatedAt, items, expanded)
        scope.items(count, getter, itemContent = composableLambdaInstance(-1091073711, true, lambda))
        return Unit
    }
}
