/*
 * Draws one user, taken from a JSON object, as a horizontal row. A small cover image from the
 * picture field sits beside a column holding the name, the email and a last-seen line with the
 * last platform.
 */
package app.library

import android.text.format.DateUtils
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.library.PlaybackController.loadThumbnail
import org.json.JSONObject

@Composable
internal fun UserListItem(user: JSONObject) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // loadThumbnail gets whatever optNonBlankString yields for picture, which may be null.
        drawCover(loadThumbnail(optNonBlankString("picture", user)), Modifier.size(32.dp), 16)
        // weight(1f) lets the text column take all the width the 32dp cover leaves.
        Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
            // When optNonBlankString yields no name, the email is shown here as the title and
            // again below.
            Text(optNonBlankString("name", user) ?: user.optString("email"), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            // org.json's optString gives an empty string when email is absent, so the line renders
            // blank rather than failing.
            Text(user.optString("email"), color = subtitleColor, fontSize = 11.sp)
            // Relative last-seen time, followed by the last platform when known
            Text(DateUtils.getRelativeTimeSpanString(user.optLong("last_seen")).toString() + (optNonBlankString("last_platform", user)?.let { " · $it" } ?: ""), color = subtitleColor, fontSize = 11.sp)
        }
    }
}
