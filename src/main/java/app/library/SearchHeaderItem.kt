/*
 * Draws one search-results header: kind 0 shows the text as a bold 21sp heading with small top and
 * bottom padding, and any other kind shows a "Songs" title with a subtitle built from the text.
 */
package app.library

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.library.PlaybackController.showTitleAndSubtitle

internal class SearchHeaderItem(
    private val text: String,
    private val kind: Int,
) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                Text(
                    text = text,
                    modifier = Modifier.padding(top = 14.dp, bottom = 2.dp),
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            else -> {
                showTitleAndSubtitle(
                    title = "Songs",
                    subtitle = "for \u201c$text\u201d",
                )
            }
        }
    }
}
