@file:Suppress("unused")

package app.library

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object AccountScreens {

    val ColorDim = Color(0xFFF2F2F0)
    val ColorSecondary = Color(0xFF9A9CA1)

    val subtitleColor = Color(0xFF5D6066)

    @Composable
    fun IconLabelRow(
        label: String,
        icon: ImageVector,
        onClick: () -> Unit,
    ) {
        // The clickable comes before the padding, so the padded area also takes clicks.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .withGradientBorder(12f, alpha = 0.1f)
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 9.dp)
        ) {
            // The icon has no description because the label beside it names the action.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = ColorDim,
            )
            Text(
                label,
                modifier = Modifier.padding(start = 6.dp),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }

    // Shows at most 12 items, four to a row.
    @Composable
    fun ItemGrid(
        section: Section,
    ) {
        // Items that give no track are dropped. The whole list, including tracks past the twelfth,
        // is passed as the queue.
        val tracks = section.items.mapNotNull { it.toTrack() }
        // For example, 10 tracks give rows of 4, 4 and 2, so the last row can be shorter.
        val rows = tracks.take(12).chunked(4)
        LazyColumn(
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 2.dp),
        ) {
            items(rows) { rowTracks ->
                Row {
                    rowTracks.forEach { t ->
                        DiscoverySquareRow(track = t, queue = tracks, section = section)
                    }
                }
            }
        }
    }

    @Composable
    fun CaptionText(text: String, onClick: () -> Unit) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(32.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text,
                color = ColorSecondary,
                fontSize = 13.sp,
            )
        }
    }

    // Slim progress bar with drag and tap seeking, followed by position and duration labels.
    @Composable
    fun UsageMeter(ps: PlaybackState3, tint: Long) {
        // Fraction under the finger while dragging; null when not dragging.
        var dragFraction by remember { mutableStateOf<Float?>(null) }
        // While dragging, the bar follows the finger instead of the playback position. A duration
        // of zero or less shows an empty bar rather than dividing by it.
        val fraction =
            dragFraction ?: if (ps.duration > 0)
                (ps.position / ps.duration).toFloat().coerceIn(0f, 1f)
            else 0f
        // Starts at 1 rather than 0, so a gesture arriving before the first measurement never
        // divides by zero.
        var widthPx by remember { mutableStateOf(1f) }
        val duration = ps.duration

        Column(modifier = Modifier.padding(top = 16.dp)) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(22.dp)
                    .onSizeChanged { widthPx = it.width.toFloat() }
                    .pointerInput(duration) {
                        // Both detectors are keyed on duration and restart when it changes. A drag
                        // only previews the position; one seek happens on release, and clearing
                        // dragFraction hands the bar back to ps.position.
                        detectHorizontalDragGestures(
                            onDragEnd = {
                                dragFraction?.let { ps.seekTo(it * ps.duration) }
                                dragFraction = null
                            },
                            onHorizontalDrag = { change, _ ->
                                dragFraction = (change.position.x / widthPx).coerceIn(0f, 1f)
                            },
                        )
                    }
                    .pointerInput(duration) {
                        // A tap seeks at once. For example, a tap at 150 px on a 300 px bar seeks
                        // to half of the duration.
                        detectTapGestures { offset ->
                            ps.seekTo((offset.x / widthPx).coerceIn(0f, 1f) * ps.duration)
                        }
                    },
                contentAlignment = Alignment.CenterStart,
            ) {
                Box(Modifier.fillMaxWidth().height(4.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.15f)))
                // The filled part covers the played fraction and is drawn over the dim full-width
                // track.
                Box(
                    Modifier
                        .fillMaxWidth(fraction)
                        .height(4.dp)
                        .clip(CircleShape)
                        .background(ColorDim),
                )
            }
            Row {
                // While dragging, the left label shows the time under the finger, not the current
                // position.
                val shownPosition = dragFraction?.let { it * duration } ?: ps.position
                Text(
                    formatDuration(shownPosition),
                    color = subtitleColor,
                    fontSize = 11.sp,
                )
                Spacer(Modifier.weight(1f))
                Text(
                    formatDuration(duration),
                    color = subtitleColor,
                    fontSize = 11.sp,
                )
            }
        }
    }
}
