package app.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

/**
 * Renders one lyric line in a lazy list; currentIndex is the line being played and is compared
 * against each row's index.
 */
internal class TrackListItem(
    private val currentIndex: Int,
    private val fontSize: TextUnit,
    private val items: List<Line>,
    private val highlighted: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val line = items[index]
        // A blank line would give an empty, zero-width row, so a note glyph takes its place.
        val text = if (line.text.isBlank()) "♪" else line.text
        val fontWeight = FontWeight.Bold
        // The line height scales with the font, so 20.sp text gets a 26.sp line.
        val lineHeight = fontSize * 1.3f
        // A negative ms has no position to jump to, and rows are never tappable when
        // highlighted is false.
        val clickable = highlighted && line.ms >= 0
        // The current line is fully opaque, the next one half, the rest faint; unsynced lyrics share one alpha.
        val lineColor = if (highlighted) {
            if (index == currentIndex) {
                PlaybackController.ColorDim
            } else if (index == currentIndex + 1) {
                PlaybackController.ColorDim.copy(
                    alpha = 0.5f
                )
            } else {
                PlaybackController.ColorDim.copy(
                    alpha = 0.26f
                )
            }
        } else {
            PlaybackController.ColorDim.copy(
                alpha = 0.8f
            )
        }
        val modifier = Modifier
        // Keyed on line, so a recycled row gets a callback for its new line and not the previous
        // one. A tap seeks to the line's start, given in seconds (83500 ms becomes 83.5).
        val seekToLine: () -> Unit = remember(line) { SeekPositionAction(line) }
        Text(
            text = text,
            modifier = modifier.clickable(
                enabled = clickable,
                onClick = seekToLine
            ),
            color = lineColor,
            fontSize = fontSize,
            fontWeight = fontWeight,
            lineHeight = lineHeight,
        )
    }
}
