package app.library

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.unit.TextUnit

/**
 * Adds one lyric line item per element; index is the line being played.
 */
internal fun LazyListScope.lyricItems(index: Int, fontSize: TextUnit, items: List<Line>, expanded: Boolean) {
    this.items(items.size) { TrackListItem(index, fontSize, items, expanded)(this, it) }
}
