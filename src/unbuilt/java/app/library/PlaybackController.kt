package app.library

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.moreIcon
import app.icons.status.busyIcon
import app.icons.update.updateIcon

object PlaybackController {

    @JvmField
    var active = false

    private val unusedPlaceholder = Unit.let { }

    val subtitleColor = Color(0xFF5D6066)

    val accentColor = Color(0xFF2D4A6B)

    val ColorDim = Color(0xFFF2F2F0)

    @Composable
    fun showTitleAndSubtitle(title: String, subtitle: String? = null, startPadding: Dp = 16.dp) {
        Column(
        Modifier.padding(start = startPadding, top = 18.dp, end = 16.dp, bottom = 10.dp)) {
            Text(title, fontSize = 21.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.2).sp)
            // With no subtitle only the title is drawn, and the column keeps its padding.
            if (subtitle != null) {
                Text(subtitle,
                    color = subtitleColor, fontSize = 12.sp)
            }
        }
    }

    @Composable
    fun showSteps(state: Step, action: (Step) -> Unit) {
        Row(Modifier
            .fillMaxWidth()
            .height(58.dp)
            .withGradientBorder(22.dp, 0.06f, 0.9f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically) {
            // One column per Step entry in declaration order. Weight 1f splits the width evenly
            // among them.
            Step.entries.forEach { step ->
                val on = state == step
                Column(Modifier
                    .weight(1f)
                    .clickable { action(step) }
                    .padding(vertical = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(imageVector = step.icon,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp), tint = if (on) ColorDim else subtitleColor)
                    Text(step.label, color = if (on) ColorDim else subtitleColor, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun showUpdateCard(track: Track, checked: Boolean,
        trailing: (@Composable () -> Unit)? = null, onClick: () -> Unit) {
        // Long press opens the track's menu
        var expanded by remember { mutableStateOf(false) }

        Row(Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .combinedClickable(onLongClick = { expanded = true }, onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
            // The menu is declared inside the row so it anchors there. Its only item just closes
            // it.
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                DropdownMenuItem(text = { Text(track.title) }, onClick = { expanded = false })
            }
            AlbumArt(loadThumbnail(track.artworkUri), Modifier.size(46.dp), 6.dp)
            Column(Modifier
                .weight(1f)
                .padding(horizontal = 12.dp)) {
                // A checked track's title takes the theme's primary color instead of ColorDim.
                Text(track.title, color = if (checked) MaterialTheme.colorScheme.primary else ColorDim,
                    fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(track.artist, color = subtitleColor, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // A supplied trailing slot replaces both the options icon and the ready indicator.
            if (trailing != null) {
                trailing()
            } else {
                Caption(moreIcon, 20.dp, subtitleColor) { showTrackOptions(track) }
                onTrackReady(track, 20.dp)
            }
        }
    }

    @Composable
    fun showQueue(state: PlaybackState) {
        // Skips the current track and everything before it, then caps the list at 50. With index 3
        // in a queue of 10, items 4 to 9 show (six tracks); an index at or past the end leaves the
        // list empty.
        val upcoming = state.queue.drop(state.index + 1).take(50)
        if (upcoming.isEmpty()) {
            Text(
                "Nothing queued.",
                color = subtitleColor, fontSize = 14.sp,
                modifier = Modifier.padding(top = 20.dp)
            )
            return
        }
        LazyColumn(contentPadding = PaddingValues(bottom = 40.dp)) {
            items(upcoming) { t ->
                Text(t.title, color = ColorDim)
            }
        }
    }

    @Composable
    fun showDownloadStatus() {
        val context = LocalContext.current
        val state = UpdateChecker.state.collectAsState().value
        val action = updateActionFor(state)
        // Every branch that returns here ends the composable before the row, so states without a
        // label render nothing at all.
        val label = when (state) {
            is UpdateChecker.State.UpdateAvailable -> "Update to ${state.release.version}"
            is UpdateChecker.State.Downloading -> "Downloading… ${(state.progress * 100).toInt()}%"
            UpdateChecker.State.Installing -> "Installing…"
            UpdateChecker.State.NeedsPermission -> "Allow the install, then tap Update"
            is UpdateChecker.State.Failed ->
          if (state.release != null) "Update didn't work. Try again"   else return
            else -> return
        }
        Row(Modifier
            .padding(bottom = 8.dp)
            .withGradientBorder(14.dp, 0.14f, 0.9f)
            .clickable(enabled = action != null) { action?.run(context) }
            .padding(horizontal = 14.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(imageVector = if (isUpdateBusy(state)) busyIcon else updateIcon,
                contentDescription = null,
                modifier = Modifier.size(16.dp), tint = ColorDim)
            Text(label, Modifier.padding(start = 6.dp), fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }

}
