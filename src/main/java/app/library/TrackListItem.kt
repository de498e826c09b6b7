package app.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.TextUnit

/**
 * Renders one lyric line in a lazy list; currentIndex is the line being played and is compared
 * against each row's index.
 */
private class TrackListItem(
    private val currentIndex: Int,
    private val fontSize: TextUnit,
    private val items: List<LyricLine>,
    private val highlighted: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val line = items[index]
        // A blank line would give an empty, zero-width row, so a note glyph takes its place.
        val text = if (line.text.isBlank()) "♪" else line.text
        val fontWeight = m2.k_2.q
        // The line height scales with the font, so 20.sp text gets a 26.sp line.
        val lineHeight = fontSize * 1.3f
        // A negative timeMs has no position to jump to, and rows are never tappable when
        // highlighted is false.
        val clickable = highlighted && line.timeMs >= 0
        // The current line is fully opaque, the next one half, the rest faint; unsynced lyrics share one alpha.
        val normalWeight = if (highlighted) {
            if (index == currentIndex) {
                PlaybackController.ColorPrimary
            } else if (index == currentIndex + 1) {
                PlaybackController.ColorPrimary.copy(
                    alpha = 0.5f
                )
            } else {
                PlaybackController.ColorPrimary.copy(
                    alpha = 0.26f
                )
            }
        } else {
            PlaybackController.ColorPrimary.copy(
                alpha = 0.8f
            )
        }
        val modifier = Modifier
        // Keyed on line, so a recycled row gets a callback for its new line and not the previous
        // one.
        val r0 = remember(line) { ActionCallbackFor(line) }
        Text(
            text = text,
            modifier = modifier.clickable(
                enabled = clickable,
                onClick = r0
            ),
            color = normalWeight,
            fontSize = fontSize,
            fontWeight = fontWeight,
            lineHeight = lineHeight,
        )
    }
}
