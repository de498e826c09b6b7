package app.library

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.math.abs

object AccountScreens {

    val backgroundColor: Color          = Color(0xFF0B0C0E)
    val ColorDim: Color          = Color(0xFFF2F2F0)
    val ColorSecondary: Color          = Color(0xFF9A9CA1)
    val subtitleColor          : Color = Color(0xFF5D6066)
    val secondaryColor         : Color = Color(0xFF2D4A6B)

    val lock = v9.c_2()
    var debugMode: Boolean = false
    @Volatile var initialized: Boolean = true

    @Composable
    fun Content() {
        val artState = AppContext.artwork.collectAsState()
        val backStack = remember { mutableStateOf(listOf<NavItem>(MainTabItem(AccountTab.Home))) }
        val drawerOpen = remember { mutableStateOf(false) }

        val artBitmap = loadThumbnail(artState.value.track?.artUrl)

        // Accent hue: the pixel on an 8x8 grid of the artwork with the best saturation/brightness score
        val tint = remember(artBitmap) {
            // Sampling starts at index 1 and divides by 9, so an 8x8 grid of interior points is
            // read and the edges are skipped. A 90px-wide image is read at x = 10, 20, …, 80.
            if (artBitmap != null) {
                val hsv = floatArrayOf(156f, 0.24f, 0.86f)
                val pixelHsv = FloatArray(3)
                // The score is 0 for a fully grey or black pixel. It never beats a bestScore of 0,
                // so such artwork keeps the default hsv of 156, 0.24, 0.86.
                var bestScore = 0f
                for (row in 1 until 9) {
                    for (column in 1 until 9) {
                        android.graphics.Color.colorToHSV(
                            artBitmap.getPixel(artBitmap.width * column / 9, artBitmap.height * row / 9),
                            pixelHsv
                        )
                        val saturation = pixelHsv[1]
                        val value = pixelHsv[2]
                        // The score peaks when brightness is 0.65. For example, s = 0.8 and v =
                        // 0.65 gives 1 × 0.52 = 0.52, while s = 0.8 and v = 1 gives 0.65 × 0.8 =
                        // 0.52.
                        val score = (1f - abs(0.65f - value)) * (saturation * value)
                        if (score > bestScore) {
                            hsv[0] = pixelHsv[0]
                            // Only hue and a clamped saturation are taken from the pixel.
                            // Brightness always stays 0.86.
                            hsv[1] = pixelHsv[1].coerceIn(0.22f, 0.45f)
                            bestScore = score
                        }
                    }
                }
                Color.hsv(hsv[0], hsv[1], hsv[2])
            } else {
                Color(0xFFC8643C)
            }
        }
        val accent = animateColorAsState(tint, tween(900), label = "accent")

        // last() throws on an empty list. The BackHandler pops only when size > 1, and tab changes
        // replace the stack with one item.
        val current = backStack.value.last()
        val downloadStatus = DownloadManager.status.collectAsState()
        val showDownload = progressOf(downloadStatus.value) != null ||
            downloadStatus.value is DownloadQueued || downloadStatus.value is DownloadFailed

        // Loading screen while the state is still null, unless debugMode is set
        if (UpdateStateHolder.state.collectAsState().value == null && !debugMode) { showLoadingScreen(); return }

        // This line is reached only after the loading check passes. With the Unit key it runs once
        // while the content stays composed.
        LaunchedEffect(Unit) { SuspendTask() }

        val requiredUpdateInfo = UpdateStateHolder.requiredUpdateInfo.collectAsState()
        val mustUpdate = requiredUpdateInfo.value?.required == true

        // This is keyed on isPlaying as well, so playback started during a required update is
        // paused again.
        LaunchedEffect(mustUpdate, artState.value.isPlaying) {
            if (mustUpdate && artState.value.isPlaying == true) AppContext.pause()
        }

        val videoMode = PlaybackSettings.videoMode.collectAsState()
        // This only opens the drawer. Turning video mode off leaves it open.
        LaunchedEffect(videoMode.value) {
            if (videoMode.value) drawerOpen.value = true
        }

        // This is disabled when there is nothing to close, so back then goes to the system. The
        // drawer closes before the stack is popped.
        BackHandler(drawerOpen.value || backStack.value.size > 1) {
            if (drawerOpen.value) drawerOpen.value = false
            else backStack.value = backStack.value.dropLast(1)
        }

        Box(Modifier.fillMaxSize().background(backgroundColor)) {
            // The gradient centre and radius are in pixels, not dp, so placement shifts with
            // screen density.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.radialGradient(
                        listOf(accent.value.copy(alpha = 0.42f), Color.Transparent),
                        center = Offset(900f, -100f),
                        radius = 1400f
                    )
                )
            )
            Box(
                Modifier.fillMaxSize().background(
                    Brush.radialGradient(
                        listOf(secondaryColor.copy(alpha = 0.35f), Color.Transparent),
                        center = Offset(0f, 2600f),
                        radius = 1300f
                    )
                )
            )

            // The top of the back stack decides the main content
            Column(Modifier.fillMaxSize().statusBarsPadding()) {
                when (current) {
                    is MainTabItem -> when (current.tab.ordinal) {
                        0 -> HomeTab({ toggleItem(backStack, it) }, { toggleItem(backStack, it) })
                        1 -> LibraryTab { toggleItem(backStack, it) }
                        2 -> QueueTab(artState.value) { toggleItem(backStack, it) }
                        3 -> SettingsTab()
                        else -> throw NoWhenBranchMatchedException()
                    }
                    is SearchQuery -> SearchResults(
                        current.query,
                        artState.value,
                        { toggleItem(backStack, it) },
                        { toggleItem(backStack, it) }
                    )
                    is CollectionItem -> CollectionScreen(
                        current.collection,
                        artState.value,
                        { backStack.value = backStack.value.dropLast(1) },
                        { backStack.value = listOf(MainTabItem(AccountTab.Home)) }
                    )
                }
            }

            // The background is applied before the status-bar padding, so the fade covers the
            // inset plus 14dp.
            Box(
                Modifier.align(Alignment.TopCenter).fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(backgroundColor, backgroundColor.copy(alpha = 0f))))
                    .statusBarsPadding()
                    .height(14.dp)
            )
            // The fade grows to sit behind the bottom controls. With a track and a download shown
            // it is 190 + 44 = 234dp, and with neither it is 110dp.
            Box(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            0f to backgroundColor.copy(alpha = 0f),
                            0.3f to backgroundColor.copy(alpha = 0.9f),
                            1f to backgroundColor
                        )
                    )
                    .navigationBarsPadding()
                    .height(((if (artState.value.track != null) 190 else 110) + (if (showDownload) 44f else 0f)).dp)
            )

            Column(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 10.dp)
            ) {
                showDownloadStatus()
                if (artState.value.track != null) {
                    MiniPlayer(artState.value, artBitmap) { drawerOpen.value = true }
                }
                Spacer(Modifier.height(8.dp))
                // The highlighted tab comes from the bottom of the stack, so pushed screens keep
                // their tab selected.
                val selectedTab = (backStack.value.firstOrNull() as? MainTabItem)?.tab ?: AccountTab.Home
                // Tapping a tab, even the current one, drops everything pushed above it.
                NavBar(selectedTab) { backStack.value = listOf(MainTabItem(it)) }
                Spacer(Modifier.height(6.dp))
            }

            AnimatedVisibility(
                visible = drawerOpen.value,
                enter = slideInVertically(spring(dampingRatio = 0.86f, stiffness = 400f)) { it } + fadeIn(),
                exit = slideOutVertically(spring(dampingRatio = 0.9f, stiffness = 1500f)) { it } + fadeOut()
            ) {
                NowPlayingScreen(artState.value, artBitmap, accent.value) { drawerOpen.value = false }
            }

            if (mustUpdate) {
                showUpdateMessage(requiredUpdateInfo.value)
            }

            val addSheetTrack = AppContext.addSheetTrack.collectAsState().value
            if (addSheetTrack != null) {
                AddToPlaylistDialog(addSheetTrack) { AppContext.dismissAddSheet() }
            }

            val loginError = AppContext.loginError.collectAsState()

            LaunchedEffect(loginError.value) { if (loginError.value != null) AppContext.clearLoginError() }

            AnimatedVisibility(
                visible = loginError.value != null,
                modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(top = 8.dp),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // orEmpty covers the exit fade, when the error is already null but the text is
                // still drawn.
                BasicText(loginError.value.orEmpty())
            }
        }
    }

    // Pushes an item onto the back stack
    fun toggleItem(backStack: MutableState<List<NavItem>>, item: NavItem) {
        // Nothing is removed or checked. The same item pushed twice gives two entries.
        backStack.value = backStack.value + item
    }

}
