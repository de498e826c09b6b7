package app.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import icons.SearchIcon

val textColor = Color(0xFFF2F2F0)
val subtitleColor = Color(0xFF5D6066)

/** Global search: a query field with the matching songs / albums / artists. */
@Composable
fun SearchResults(
  query: String = "",
  onQueryChange: (String) -> Unit,
) {
  // Both states take query only on first composition. A later change to the query argument does
  // not reset them, because remember has no key.
  var text by remember { mutableStateOf(query) }
  // Holds the last value passed to onQueryChange, so the effect can tell a sent query from one
  // still being typed.
  var submitted by remember { mutableStateOf(query) }
  var songHits by remember { mutableStateOf(listOf<String>()) }
  var mediaHits by remember { mutableStateOf(listOf<MediaItem>()) }
  val focusManager = LocalFocusManager.current

  Column {
    // Search field.
    Row(
      modifier = withOutline(
        Modifier.padding(horizontal = 16.dp, vertical = 10.dp).fillMaxWidth().height(42.dp),
        12f,
        0f,
        6,
      ),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Icon(
        SearchIcon,
        contentDescription = null,
        modifier = Modifier.padding(start = 12.dp, end = 8.dp).size(18.dp),
        tint = subtitleColor,
      )
      Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
        // The placeholder sits under the field in the same Box and shows only while nothing is
        // typed.
        if (text.isEmpty()) {
          Text("Songs, albums, artists", color = subtitleColor, fontSize = 14.sp)
        }
        BasicTextField(
          value = text,
          onValueChange = { text = it },
          modifier = Modifier.fillMaxWidth(),
          textStyle = TextStyle(color = textColor, fontSize = 14.sp),
          keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
          keyboardActions = KeyboardActions(onSearch = {
            focusManager.clearFocus()
            submitted = text
            onQueryChange(text)
          }),
          singleLine = true,
          cursorBrush = SolidColor(textColor),
        )
      }
    }

    // Keyed on text, so this runs after every edit. Picking a suggestion sets text and submitted
    // to the same value, which makes this clear both lists and close the panel.
    LaunchedEffect(text) {
      // Suggestions are dropped once the query is cleared or has been submitted.
      if (text.isEmpty() || text == submitted) {
        songHits = emptyList()
        mediaHits = emptyList()
      }
    }

    // The bordered panel is composed only when at least one list has entries.
    if (songHits.isEmpty() && mediaHits.isEmpty()) {
      // Nothing to suggest.
    } else {
      Column(
        modifier = withGradientBorder(Modifier.padding(horizontal = 16.dp).fillMaxWidth(), 12f, 0.1f, 0.96f)
          .padding(vertical = 6.dp),
      ) {
        for (s in songHits) {
          Row(
            modifier = Modifier.fillMaxWidth()
              .clickable {
                // Dropping focus hides the keyboard once a suggestion is chosen.
                focusManager.clearFocus()
                // Setting submitted together with text makes the effect treat the picked song as
                // already sent, so its suggestions are dropped.
                text = s
                submitted = s
                onQueryChange(s)
              }
              .padding(horizontal = 12.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            Icon(SearchIcon, contentDescription = null, modifier = Modifier.size(16.dp), tint = subtitleColor)
            Spacer(Modifier.width(12.dp))
            Text(s, fontSize = 14.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
          }
        }
        for (m in mediaHits) {
          Row(
            modifier = Modifier.fillMaxWidth()
              .clickable {
                focusManager.clearFocus()
                // Same as for songs: text equal to submitted clears the hits on the next effect
                // run.
                text = m.title
                submitted = m.title
                onQueryChange(m.title)
              }
              .padding(horizontal = 10.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            ThumbnailImage(loadThumbnail(m.iconPath), Modifier.size(34.dp), 5)
            Column(modifier = Modifier.padding(horizontal = 10.dp)) {
              Text(m.title, fontSize = 14.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
              Text(
                m.subtitle,
                color = subtitleColor,
                fontSize = 11.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
              )
            }
          }
        }
      }
    }
  }
}
