package app.library

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloseFullscreen
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object AccountScreens {
    @JvmField
    var active: Boolean = false
    val lightTextColor = Color(0xFFF2F2F0)
    val secondaryTextColor = Color(0xFF9A9CA1)
    val dimColor = Color(0xFF5D6066)
    val darkBlueColor = Color(0xFF2D4A6B)
    val sharedState = v9.c_2()

    fun startSongRadio(track: Track) {
        // Records a "start_radio" event tagged kind "song", with the track's id and title.
        trackEvent("start_radio", jsonOf("kind" to "song", "id" to track.id, "name" to track.title))
    }

    // Download state of a track: finished, in progress, or a button that starts the download.
    @Composable
    fun LyricsStatusIcon(track: Track?, size: Dp, tint: Color = dimColor) {
        val downloadedIds by AppContext.downloadedIds.collectAsState()
        val downloadProgress by AppContext.downloadProgress.collectAsState()
        // Progress is null both for a null track and for a track with no entry in the progress
        // map.
        val progress = if (track != null) downloadProgress[track.id] else null
        // A finished download takes precedence over any progress entry, and tapping the done icon
        // deletes the download.
        if (track != null && downloadedIds.contains(track.id)) {
            ClickableIcon(Icons.Filled.DownloadDone, size, MaterialTheme.colorScheme.primary) {
                BridgeService.player.downloader.deleteDownload(track)
            }
        } else if (progress != null) {
            Box(Modifier.size(size + 16.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(progress = { progress }, modifier = Modifier.size(size - 2.dp), color = lightTextColor, strokeWidth = 2.dp, trackColor = dimColor.copy(alpha = 0.3f))
            }
        } else {
            // With a null track this icon still shows, but tapping it does nothing.
            ClickableIcon(z6.a_2.v(), size, tint) { track?.let { BridgeService.player.downloader.startDownload(it) } }
        }
    }

    @Composable
    fun LyricsActions(labels: (Pair<String, String>) -> Unit) {
        // The selection lives only while this composable stays in composition.
        val sel = remember { mutableStateOf<Pair<String, String>?>(null) }
        LaunchedEffect(Unit) {
            sel.value = null
        }
        a.a_2.c(
            a0.b_2(),
            Modifier.fillMaxSize(),
            null,
            PaddingValues(start = 16.dp, end = 16.dp, bottom = 170.dp),
            Arrangement.spacedBy(10.dp),
            Arrangement.spacedBy(10.dp),
            null,
            false,
        ) { providerItems(sel, labels) }
    }

    // Single-line text field that shows a placeholder while empty.
    @Composable
    fun LabeledRow(label: String, value: String, onChange: (String) -> Unit) {
        Box(withPadding(Modifier.fillMaxWidth(), 10.dp, 0.dp, 6).padding(12.dp), contentAlignment = a1.b_2.l) {
            // The placeholder is drawn first so the field sits over it. Here `label` is the edited
            // text and `value` is the placeholder shown while it is empty.
            if (label.isEmpty()) Text(value, color = dimColor, fontSize = 14.sp)
            BasicTextField(value = label, onValueChange = onChange, modifier = Modifier.fillMaxWidth(), textStyle = TextStyle(color = lightTextColor, fontSize = 14.sp), singleLine = true, cursorBrush = SolidColor(lightTextColor))
        }
    }

    @Composable
    fun LyricsScreen(playerState: PlayerState, track: Track?, coverArt: Bitmap?, lyricsLines: List<String>, isSynced: Boolean, onCollapse: () -> Unit) {
        Column(y.c_2.e(y.c_2.f(Modifier.fillMaxSize())).padding(horizontal = 22.dp)) {
            Row(Modifier.padding(top = 12.dp, bottom = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                BitmapCache(coverArt, Modifier.size(48.dp), 8.dp)
                // The weight lets the title column shrink so the 44dp close button keeps its size.
                // Long titles are cut to one line with an ellipsis.
                Column(Modifier.weight(1f).padding(start = 12.dp)) {
                    // A null track shows blank title and artist rather than hiding the header.
                    Text(track?.title ?: "", fontSize = 16.sp, fontWeight = m2.k_2.q, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    Text(track?.artist ?: "", color = secondaryTextColor, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
                Box(Modifier.size(44.dp).clip(CircleShape).clickable(onClick = onCollapse), contentAlignment = Alignment.Center) {
                    Icon(Icons.Filled.CloseFullscreen, "Close full-screen lyrics", modifier = Modifier.size(22.dp), tint = lightTextColor)
                }
            }
            // The lyrics area takes all height left between the header and the controls, which
            // keep their natural size.
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = a1.b_2.l) {
                showLyrics(lyricsLines, isSynced, playerState, 28.sp)
            }
            UsageMeter(playerState, lightTextColor)
            Row(Modifier.fillMaxWidth().padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = y.j_2.e) {
                ClickableIcon(g9.a_2.M(), 30.dp) { BridgeService.player.previous() }
                Box(Modifier.size(56.dp).clip(CircleShape).background(lightTextColor, h1.q_2.a).clickable { BridgeService.player.togglePlayPause() }, contentAlignment = Alignment.Center) {
                    // The icon follows the playing state, and a tap toggles play and pause.
                    val icon = if (playerState.isPlaying) l9.h.o() else z6.a_2.z()
                    Icon(icon, contentDescription = null, modifier = Modifier.size(30.dp), tint = Color(0xFF111111))
                }
                ClickableIcon(android.support.v4.media.session.b_2.H(), 30.dp) { BridgeService.player.next() }
            }
        }
    }
}
