/*
 * Renders one cell of a lazy list in one of four layouts, chosen by the constructor's kind value,
 * and casts the element at the given index to the type that layout needs. Kind 0 draws a 140dp
 * cover card, kind 1 a label row with a colored stripe built from a String and Color pair, kind 2
 * a compact row with a 52dp thumbnail, and any other kind a 160dp card with the title over a
 * darkened cover. Every layout sends a click to onItemClick: kinds 0 and 2 and the fallback pass
 * the MediaItem, and kind 1 passes only the label.
 */
package app.library

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.library.PlaybackController.loadThumbnail

/**
 * The element type of items must match kind, since each branch casts without checking: a mismatch
 * throws ClassCastException, and an index outside items throws IndexOutOfBoundsException.
 */
class ItemContent(private val items: List<Any?>, private val onItemClick: (Any?) -> Unit, private val kind: Int) {

    // Called from a lazy list's item content as ItemContent(items, onItemClick, kind)(this, index).
    @Composable
    operator fun invoke(scope: Any?, index: Int) = content(scope, index)

    /**
     * The scope argument is ignored, so only index and kind decide what is drawn.
     */
    private val content: @Composable (Any?, Int) -> Unit = { _, index ->
        when (kind) {
            0 -> {


                // Kind 0 requires a MediaItem at this index.
                val mediaItem = items[index] as MediaItem
                Column(modifier = Modifier

                        .width(140.dp).clickable {
                            onItemClick(mediaItem) }) {
                    // drawCover gets 70 when the item's kind string is exactly "artist", and 10
                    // for any other value, including a differently cased "Artist".
                    drawCover(loadThumbnail(mediaItem.art), Modifier

                            .size(140.dp), if (mediaItem.kind == "artist") 70 else 10)
                    Spacer(Modifier.height(6.dp))
                    Text(mediaItem.title, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    Text(mediaItem.subtitle, color = subtitleColor, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)

                }

            }

            1 -> {
                // Kind 1 elements are pairs whose first value must be a String and whose second
                // must be a Color, or the casts throw.
                val entry = items[index] as Pair<*, *>; val label = entry.first as String; val color = entry.second as Color
                // Only the label is passed to onItemClick, so the receiver cannot tell which color
                // the row had.
                Row(
                    modifier = Modifier.height(48.dp).withGradientBorder(10.dp, 0.06f).clickable { onItemClick(label) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // fillMaxHeight stretches the stripe to the row's fixed 48dp height.
                    Box(Modifier.width(4.dp).fillMaxHeight().background(color, RectangleShape))
                    Text(
                        label,
                        Modifier.padding(horizontal = 12.dp),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }

            2 -> {

                val mediaItem = items[index] as MediaItem
                Row(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).clickable {onItemClick(mediaItem) }.padding(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    drawCover(loadThumbnail(mediaItem.art), Modifier.size(52.dp), 7)
                    Column(Modifier.padding(horizontal = 12.dp)) {
                        Text(mediaItem.title, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                        // This subtitle has no maxLines, so a long subtitle wraps and makes the
                        // row taller.
                        Text(mediaItem.subtitle, color = subtitleColor, fontSize = 12.sp)
                    }
                }

            }

            else -> {
                // This branch handles every kind other than 0, 1 and 2, including negative values.
                val mediaItem = items[index] as MediaItem
                Column(modifier = Modifier.width(160.dp).clickable { onItemClick(mediaItem) }) {
                    Box(Modifier.size(160.dp).clip(RoundedCornerShape(10.dp))) {
                        drawCover(loadThumbnail(mediaItem.art), Modifier.fillMaxSize(), 10)
                        // Darkening overlay so the title stays readable on the cover.
                        Box(
                            Modifier.fillMaxSize().background(
                                Brush.verticalGradient(0.3f to Color.Transparent, 1.0f to Color.Black.copy(alpha = 0.88f))
                            )
                        )
                        // Every " Mix" becomes a line break followed by "Mix", so "Daily Mix 1" is
                        // shown as "Daily" above "Mix 1". A title without " Mix" is left as it is.
                        val title = mediaItem.title.replace(" Mix", "\nMix")
                        // lineHeight equals fontSize, so two-line titles stay compact at the
                        // bottom of the cover.
                        Text(
                            title,
                            Modifier.align(Alignment.BottomStart).padding(12.dp),
                            color = Color.White,
                            fontSize = 21.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 21.sp,
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    // Up to two lines of subtitle are shown before the text is cut off with an
                    // ellipsis.
                    Text(mediaItem.subtitle, color = subtitleColor, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 2)
                }
            }
        }
    }
}
