/*
 * Renders a yearly listening summary inside a column: a header row with the year label between two
 * chevron buttons, then one of four bodies. The body is chosen from the loaded JSON and an error
 * flag. year is shared mutable state handed to the chevron and retry actions, while wrappedData
 * and hasError are read-only states from the caller, so recomposition follows their changes. The
 * body is a retry row, a loading line, an empty-year message, or the totals with an optional "On
 * repeat" card, top songs and top artists.
 */
package app.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.library.AccountScreens.ColorSecondary
import app.library.AccountScreens.IconLabelRow
import app.library.PlaybackController.ColorPrimary
import app.library.PlaybackController.InfoRow
import app.library.PlaybackController.pluralize
import org.json.JSONObject

class WrappedSheetContent(
    val startYear: Int,
    val year: MutableState<Int>,
    val wrappedData: State<JSONObject?>,
    val hasError: State<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The tint only signals the bounds: the left chevron dims at 2025 or earlier and the
            // right one once year reaches startYear. Each button still receives its action.
            CircleIconButton(
                Icons.Filled.ChevronLeft,
                22.dp,
                if (year.value > 2025) ColorPrimary else ColorDim,
                remember { ActionRunner(year, 10) }
            )
            Text(
                "Your listening in ${year.value}",
                modifier = Modifier.weight(1f),
                color = ColorSecondary,
                fontSize = 14.sp
            )
            CircleIconButton(
                Icons.Filled.ChevronRight,
                22.dp,
                if (year.value < startYear) ColorPrimary else ColorDim,
                remember { CounterAction(startYear, year, 1) }
            )
        }
        // Data loaded for another year is treated as not loaded yet.
        val data = wrappedData.value?.takeIf { it.optInt("year") == year.value }
        // Error is checked before loading. So if 2026 is selected, the data holds year 2025 and
        // hasError is true, data becomes null and the retry row shows instead of an endless
        // loading line.
        if (data == null && hasError.value) {
            Text("Couldn't load your Wrapped.", color = ColorSecondary, fontSize = 14.sp)
            IconLabelRow("Retry", Icons.Filled.Refresh, remember { ActionRunner(year, 11) })
        } else if (data == null) {
            Text("Loading\u2026", color = ColorSecondary, fontSize = 14.sp)
        } else if (data.optInt("plays") == 0) {
            Text(
                "Nothing listened to in ${year.value} yet. Play some songs and come back.",
                color = ColorSecondary,
                fontSize = 14.sp
            )
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for ((count, label) in listOf(
                    Pair(data.optInt("minutes"), "minutes"),
                    Pair(data.optInt("plays"), "plays"),
                    Pair(data.optInt("songs"), "songs")
                )) {
                    // Each of the three tiles gets equal width through weight(1f). Any missing key
                    // shows as 0.
                    Column(modifier = Modifier.weight(1f).withGradientBorder(14.dp, 0.07f).padding(12.dp)) {
                        // "%,d" groups thousands in the default locale, so 12345 prints as
                        // "12,345" under an English locale.
                        Text(String.format("%,d", count), fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        Text(label, color = ColorSecondary, fontSize = 12.sp)
                    }
                }
            }
            // The card is skipped when "on_repeat" is absent or not a JSON object.
            data.optJSONObject("on_repeat")?.let { onRepeat ->
                Column(modifier = Modifier.fillMaxWidth().withGradientBorder(14.dp, 0.07f).padding(14.dp)) {
                    Text("On repeat", color = ColorDim, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                    val title = onRepeat.optString("title")
                    Text(
                        title,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // Missing fields render as empty text or 0, since optString and optInt fall
                    // back instead of throwing.
                    Text(
                        "${onRepeat.optString("artist")} · ${onRepeat.optInt("plays")} plays on ${
                            onRepeat.optString(
                                "day"
                            )
                        }",
                        color = ColorSecondary,
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
            // This heading is shown unconditionally, whereas "Top artists" below appears only when
            // its list is non-empty.
            Text("Top songs", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            for (entry in jsonObjects(data.optJSONArray("top"))) {
                val caption = entry.optString("title")
                val subtitle = entry.optString("artist")
                InfoRow(caption, subtitle, pluralize(entry.optInt("plays"), "play"))
            }
            val artists = jsonObjects(data.optJSONArray("artists"))
            if (artists.isNotEmpty()) {
                Text("Top artists", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                for (entry in artists) {
                    val title = entry.optString("artist")
                    // The subtitle shows the artist's listening minutes, and the trailing text
                    // shows the pluralized play count.
                    InfoRow(title, "${entry.optInt("minutes")} min", pluralize(entry.optInt("plays"), "play"))
                }
            }
        }
    }
}
