package app.library

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

abstract class AccountScreens {
    companion object {
        @JvmStatic
        fun assignInt(state: MutableState<Int>, value: Int) {
            state.value = value
        }

        @Composable
        @JvmStatic
        fun showMacLinkScreen(onBack: () -> Unit) {
            val code = remember { mutableStateOf("") }
            val macAddress = remember { mutableStateOf("") }
            val message = remember { mutableStateOf("") }
            val linking = remember { mutableStateOf(false) }
            val linkedAccounts = remember { mutableStateOf<List<SettingsFlowKt>>(emptyList()) }
            val scope = rememberCoroutineScope()
            // Keyed on Unit, so the linked accounts load once each time this screen enters
            // composition, not on every recomposition.
            LaunchedEffect(Unit) {
                loadLinkedAccounts(linkedAccounts)
            }
            settingsScaffold("Link to your Mac", onBack) {
                LinkSheet(linkedAccounts, scope, onBack, code, macAddress, message, linking)
            }
        }

        @Composable
        @JvmStatic
        fun showLoadingScreen() {
            Box(
                modifier = Modifier.fillMaxWidth(1.0f).padding(40.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(text = "Loading\u2026", color = subtitleColor, fontSize = 13.sp)
            }
        }

        @Composable
        @JvmStatic
        fun showLyrics(lines: List<LyricLine>?, synced: Boolean, playback: PlaybackState3, accentColor: Long) {
            // A null list means lyrics are still being looked up, while an empty list means none
            // exist. The two get different messages and both end here.
            if (lines == null || lines.isEmpty()) {
                val status = if (lines == null) {
                    "Finding lyrics\u2026"
                } else {
                    "No lyrics for this song."
                }
                Text(
                    text = status,
                    modifier = Modifier.padding(top = 20.dp),
                    color = subtitleColor,
                    fontSize = 14.sp
                )
                return
            }
            // Position is in seconds and timeMs in milliseconds, so 12.5 s becomes 12500 ms.
            // toLong() truncates any fraction.
            val positionMs = (playback.position * 1000).toLong()
            var activeIndex = -1
            if (synced) {
                // The active line is the last one whose start time has already been reached.
                val iterator = lines.listIterator(lines.size)
                while (true) {
                    if (!iterator.hasPrevious()) {
                        break
                    }
                    val start = iterator.previous().timeMs
                    // Lines with a negative start time are never chosen. If no start has been
                    // reached yet, activeIndex stays -1.
                    if (0 <= start && start <= positionMs) {
                        // previous() leaves the cursor just before the element it returned, so
                        // nextIndex() is that element's index, not the one after it.
                        activeIndex = iterator.nextIndex()
                        break
                    }
                }
            }
            val listState = rememberLazyListState()
            val viewportHeight = remember { mutableStateOf(0) }
            // Keyed on activeIndex, so the scroll restarts only when the highlighted line changes.
            // viewportHeight is 0 until the first onSizeChanged fires.
            LaunchedEffect(activeIndex) {
                scrollToLine(activeIndex, listState, viewportHeight)
            }
            // The measured pixel height is stored so scrollToLine can place the active line
            // relative to the visible area.
            val listModifier = Modifier.fillMaxSize().onSizeChanged { assignInt(viewportHeight, it.height) }
            LazyColumn(
                modifier = listModifier,
                state = listState,
                contentPadding = PaddingValues(top = 4.dp, bottom = 160.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                lyricItems(activeIndex, accentColor, lines, synced)
            }
        }

        @Composable
        @JvmStatic
        fun showSongHeader(playback: PlaybackState3, bitmap: Bitmap?, onOpen: () -> Unit) {
            // With no track, the header emits nothing at all.
            val track = playback.track ?: return
            // Clicks and detectOpenGestures both call onOpen, so a tap or the detected gesture
            // opens the same target.
            val headerModifier = withGradientBorder(Modifier.fillMaxWidth(1.0f), 16f, 0.08f, 0.88f)
                .clickable(onClick = onOpen)
            Column(modifier = headerModifier.pointerInput(Unit) { detectOpenGestures(onOpen) }) {
                Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    drawCover(bitmap, Modifier.size(42.dp), 7)
                    Column(modifier = Modifier.weight(1f).padding(horizontal = 10.dp)) {
                        Text(
                            text = track.title,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        Text(
                            text = track.artist,
                            color = ColorSecondary,
                            fontSize = 12.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    val playIcon = if (playback.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow
                    val playIconSize = 26.dp
                    // remember keeps one lambda instance across recompositions, so Caption gets
                    // the same onClick each time.
                    val onPlayPause = remember { { togglePlayPause() } }
                    Caption(playIcon, playIconSize, onClick = onPlayPause)
                    val nextIcon = Icons.Filled.SkipNext
                    val nextIconSize = 24.dp
                    val onNext = remember { { skipToNext() } }
                    Caption(nextIcon, nextIconSize, onClick = onNext)
                }
                Box(
                    modifier = Modifier.fillMaxWidth(1.0f).height(2.dp)
                        .background(Color.White.copy(alpha = 0.1f))
                ) {
                    // Without the duration check, a zero duration would divide to NaN or infinity.
                    // coerceIn keeps the fill within the bar, so a position of 30 s in a 120 s
                    // track fills 0.25 of it.
                    val progress = if (playback.duration > 0.0) {
                        (playback.position / playback.duration).toFloat().coerceIn(0.0f, 1.0f)
                    } else {
                        0.0f
                    }
                    Box(modifier = Modifier.fillMaxHeight().fillMaxWidth(progress).background(ColorDim))
                }
            }
        }

        @Composable
        @JvmStatic
        fun showItemsList(list: List<Track>, onItemClick: (Track) -> Unit) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                trackItems(list, onItemClick)
            }
        }

        @Composable
        @JvmStatic
        fun showNewPlaylistScreen(track: Track, onBack: () -> Unit) {
            // The name starts empty and is kept across recompositions of this screen.
            val name = remember { mutableStateOf("") }
            settingsScaffold("New playlist", onBack) {
                TrackList(name, track, onBack)
            }
        }
        val ColorSecondary = Color(4288322721L)
        val ColorDim = Color(4294111984L)
        val subtitleColor = Color(4284309606L)
        val secondaryColor = Color(4281158251L)
    }
}
