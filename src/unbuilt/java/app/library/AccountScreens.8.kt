package app.library

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

object AccountScreens {

    val backgroundColor = Color(0xFF0B0C0E)    // background
    val ColorDim = Color(0xFFF2F2F0)
    val ColorSecondary = Color(0xFF9A9CA1)
    val subtitleColor = Color(0xFF5D6066)
    val secondaryColor = Color(0xFF2D4A6B)

    var flag = false
    val lock = v9.c_2()
    @Volatile var initialized = true

    @Composable
    fun NowPlayingScreen(
        state: PlaybackState3,
        bitmap: Bitmap?,
        accentColor: Color,
        onClose: () -> Unit
    ) {
        val track = state.track
        // Tab 1 is "Lyrics" in the tab row below, so the screen opens on lyrics.
        val selectedTab = remember { mutableStateOf(1) }
        // Null and empty both count as no lyrics for the art size and the full-screen button,
        // since both checks use isNullOrEmpty.
        val lyrics = remember { mutableStateOf<List<Track>?>(null) }
        val lyricsSynced = remember { mutableStateOf(false) }
        val trackId = track?.id
        // Keyed on the id rather than the track object, so lyrics reload only when the id changes;
        // a null track also gives a null key.
        LaunchedEffect(trackId) {
            loadLyrics(track, lyrics, lyricsSynced)
        }
        val lyricsFullScreen = remember { mutableStateOf(false) }
        // Back is taken over only while lyrics fill the screen; otherwise it goes to other
        // handlers.
        BackHandler(lyricsFullScreen.value) { lyricsFullScreen.value = false }
        val videoMode by PlaybackSettings.videoModeFlow.collectAsState()
        val queue by PlaybackSettings.queueFlow.collectAsState()
        val loading by PlaybackSettings.loadingFlow.collectAsState()
        // A video exists when the track says so or its matching video entry has an id
        val isVideo = track?.isVideo ?: PlaybackSettings.videoTrackFor(state)?.isVideo
        val videoId = PlaybackSettings.videoTrackFor(state)?.videoId
        // isVideo may be null, so it counts only when it is exactly true; a video id alone is also
        // enough.
        val hasVideo = isVideo == true || videoId != null
        val videoShown = PlaybackSettings.isTrackEnabled(state, videoMode, queue)
        // Registered after the lyrics handler, so while both are enabled this one receives back
        // first and leaves full-screen video before full-screen lyrics closes.
        BackHandler(loading) { PlaybackSettings.exitFullScreen() }
        val dragOffset = remember { mutableStateOf(0f) }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor)
                .offset(y = (dragOffset.value / 3).dp)
                // the drag handler updates the offset and may call onClose
                .pointerInput(Unit) { detectDismissDrag(dragOffset, onClose) }
        ) {
            // Without a bitmap only the solid background and the gradient below are drawn.
            if (bitmap != null) {
                Image(bitmap.asImageBitmap(), null, Modifier.fillMaxSize().blur(70.dp))
            }
            // Darkens the blurred art from 35% at the top to fully opaque at the bottom so the
            // text stays readable.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(
                        listOf(
                            backgroundColor.copy(alpha = 0.35f),
                            backgroundColor.copy(alpha = 0.85f),
                            backgroundColor
                        )
                    )
                )
            )

            // The overlay fills the whole screen and zIndex(1f) draws it above the blurred art and
            // the column, which stay composed underneath.
            if (loading && videoShown) {
                Box(Modifier.fillMaxSize().background(Color.Black).zIndex(1f)) {
                    VideoPlayer(Modifier.fillMaxSize())
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(16.dp)
                            .size(40.dp)
                            .clip(CircleShape)
                            .background(Color.Black.copy(alpha = 0.45f))
                            .clickable { PlaybackSettings.exitFullScreen() },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(g9.a_2.C(), "Close", Modifier.size(22.dp), tint = ColorDim)
                    }
                }
            }

            if (!lyricsFullScreen.value) {
                Column(
                    modifier = y.c_2.e(y.c_2.f(Modifier.fillMaxSize())).padding(horizontal = 22.dp)
                ) {
                    // handle bar that closes the screen
                    Box(
                        Modifier
                            .padding(top = 8.dp, bottom = 14.dp)
                            .align(Alignment.CenterHorizontally)
                            .size(38.dp, 4.dp)
                            .clip(CircleShape)
                            .background(Color.White.copy(alpha = 0.3f))
                            .clickable(onClick = onClose)
                    )

                    // The art shrinks so the lyrics get more room, but only on the lyrics tab and
                    // when there are lines to show. On an 800dp-tall screen that is 208dp instead
                    // of 360dp.
                    val f7 = if (selectedTab.value == 1 && !lyrics.value.isNullOrEmpty()) 0.26f else 0.45f
                    // Animated so switching tabs or loading lyrics resizes the art smoothly
                    // instead of jumping.
                    val artFraction by animateFloatAsState(f7)

                    Row(
                        modifier = withGradientBorder(
                            Modifier.fillMaxWidth().padding(bottom = 10.dp), 14.dp
                        ).padding(3.dp)
                    ) {
                        // A tab is selected when its flag equals videoShown. "Song" is always
                        // enabled; "Video" is enabled only when hasVideo, and is dimmed to 40%
                        // otherwise.
                        listOf("Song" to false, "Video" to true).forEach { (label, video) ->
                            val selected = videoShown == video
                            val enabled = !video || hasVideo
                            Text(
                                label,
                                Modifier
                                    .weight(1f)
                                    .alpha(if (enabled) 1f else 0.4f)
                                    .clip(RoundedCornerShape(11.dp))
                                    .background(if (selected) Color.White.copy(alpha = 0.12f) else Color.Transparent)
                                    .clickable(enabled = enabled) { PlaybackSettings.setVideoMode(video) }
                                    .padding(vertical = 8.dp),
                                color = if (selected) ColorDim else ColorSecondary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )
                        }
                    }

                    if (videoShown) {
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .aspectRatio(16f / 9f)
                                .clip(RoundedCornerShape(12.dp))
                                .background(Color.Black)
                        ) {
                            // The inline player is composed only while the full-screen overlay is
                            // not, so a single VideoPlayer exists at any time.
                            if (!loading) {
                                VideoPlayer(Modifier.fillMaxSize())
                            }
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(8.dp)
                                    .size(36.dp)
                                    .clip(CircleShape)
                                    .background(Color.Black.copy(alpha = 0.45f))
                                    .clickable { PlaybackSettings.enterFullScreen() },
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(g9.a_2.J(), "Bigger", Modifier.size(18.dp), tint = ColorDim)
                            }
                        }
                    } else {
                        AlbumArt(
                            bitmap,
                            Modifier
                                .align(Alignment.CenterHorizontally)
                                .heightIn(max = (LocalConfiguration.current.screenHeightDp * artFraction).dp)
                                .aspectRatio(1f),
                            16.dp
                        )
                        // Shown only when there is a track to report on; with no track the note is
                        // left out.
                        if (track != null && !hasVideo) {
                            Text(
                                "No video for this song",
                                Modifier.align(Alignment.CenterHorizontally).padding(top = 8.dp),
                                color = subtitleColor,
                                fontSize = 12.sp
                            )
                        }
                    }

                    Row(
                        modifier = Modifier.padding(top = 20.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            val subtitle = track?.title ?: ""
                            Text(
                                subtitle,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.ExtraBold,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            val artist = track?.artist ?: ""
                            Text(
                                artist,
                                color = ColorSecondary,
                                fontSize = 15.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                        val favoriteIds by FavoritesStore.favoriteIds.collectAsState()
                        // With no track nothing is marked as a favorite, whatever the stored ids
                        // hold.
                        val isFavorite = track != null && favoriteIds.contains(track.id)
                        Caption(
                            if (isFavorite) Icons.Filled.Favorite else android.support.v4.media.session.b_2.E(),
                            22.dp,
                            if (isFavorite) accentColor else ColorSecondary,
                            { FavoritesStore.toggle(track) }
                        )
                        Caption(g9.a_2.K(), 22.dp, ColorSecondary, { shareTrack(track) })
                        Caption(a.a_2.z(), 22.dp, ColorSecondary, { addToPlaylist(track) })
                        LyricsStatusIcon(track, 22.dp, ColorSecondary)
                    }

                    UsageMeter(state, accentColor)

                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Caption(g9.a_2.M(), 34.dp, onClick = { PlaybackSettings.skipToPrevious() })
                        Box(
                            modifier = Modifier
                                .size(66.dp)
                                .clip(CircleShape)
                                .background(ColorDim)
                                .clickable { PlaybackSettings.togglePlayback() },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                if (state.isPlaying) l9.h.o() else z6.a_2.z(),
                                null,
                                Modifier.size(34.dp),
                                tint = Color(0xFF111111)
                            )
                        }
                        Caption(android.support.v4.media.session.b_2.H(), 34.dp, onClick = { PlaybackSettings.skipToNext() })
                    }

                    Row(
                        modifier = withGradientBorder(
                            Modifier.padding(top = 10.dp).fillMaxWidth(), 14.dp
                        ).padding(3.dp)
                    ) {
                        // The index is the tab number kept in selectedTab: 0 is the queue, 1 the
                        // lyrics.
                        listOf("Up next", "Lyrics").forEachIndexed { index, label ->
                            val selected = selectedTab.value == index
                            Text(
                                label,
                                Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(11.dp))
                                    .background(if (selected) Color.White.copy(alpha = 0.12f) else Color.Transparent)
                                    .clickable { selectedTab.value = index }
                                    .padding(vertical = 8.dp),
                                color = if (selected) ColorDim else ColorSecondary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )
                        }
                    }

                    // weight(1f) gives the lyrics or queue all height left below the controls, so
                    // the list scrolls inside it instead of pushing the column.
                    Box(Modifier.weight(1f).fillMaxWidth().padding(top = 10.dp)) {
                        if (selectedTab.value == 1) {
                            showLyrics(lyrics.value, lyricsSynced.value, state, 22.sp)
                            // The full-screen button is offered only when there are lyric lines;
                            // showLyrics is still called for null or empty.
                            if (!lyrics.value.isNullOrEmpty()) {
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .size(36.dp)
                                        .clip(CircleShape)
                                        .background(Color.Black.copy(alpha = 0.35f))
                                        .clickable { lyricsFullScreen.value = true },
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(g9.a_2.J(), "Full-screen lyrics", Modifier.size(18.dp), tint = ColorDim)
                                }
                            }
                        } else {
                            showQueue(state)
                        }
                        // fade at the bottom of the list
                        Box(
                            Modifier
                                .align(Alignment.BottomCenter)
                                .fillMaxWidth()
                                .height(36.dp)
                                .background(
                                    Brush.verticalGradient(
                                        listOf(backgroundColor.copy(alpha = 0f), backgroundColor)
                                    )
                                )
                        )
                    }
                }
            } else {
                // Full-screen lyrics replace the whole column; its close callback and the back
                // handler both clear the same flag.
                LyricsScreen(
                    state,
                    track,
                    bitmap,
                    lyrics.value,
                    lyricsSynced.value
                ) { lyricsFullScreen.value = false }
            }
        }
    }
}
