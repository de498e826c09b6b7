/*
 * Builds the signed-in app's Compose interface: a root screen with its own navigation back stack,
 * tinted backgrounds and a bottom overlay holding the mini player and tabs, plus the search
 * results, settings, lyrics, playlist, library, import, search field and sign-in screens. Screens
 * read shared state by collecting flows from PlaybackStore, SessionManager, PlaybackSettings,
 * PlaySync and SpotifySync. They send user actions back through those objects or through action
 * classes built with an integer argument. Content picks the visible screen from the last entry of
 * its back stack; pushItem extends the stack, and back presses or tab taps shorten it. Sheets are
 * drawn through settingsPanel, and most cards share the withGradientBorder modifier and the colour
 * constants declared in the object and at the top level.
 */
@file:Suppress("unused")

package app.library

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.LaunchedEffect
import java.util.Calendar
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import kotlin.math.abs
import androidx.compose.foundation.border
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Button
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import org.json.JSONArray
import org.json.JSONObject
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.filled.CloseFullscreen
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Sync
import androidx.compose.ui.graphics.vector.ImageVector
import java.io.IOException
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.zIndex
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.material.icons.filled.Search
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SkipPrevious
import kotlinx.coroutines.sync.Mutex
import app.library.AccountScreens.IconLabelRow
import app.library.AccountScreens.settingsPanel
import app.library.AccountScreens.showItemsList
import app.library.AccountScreens.showLoadingScreen
import app.library.PlaybackController.launchEngineCommand
import app.library.PlaybackController.loadThumbnail
import app.library.PlaybackController.showTitleAndSubtitle
import app.library.PlaybackController.showSteps
import app.library.PlaybackController.jsonOf
import app.library.AccountScreens.coverUrls
import app.library.AccountScreens.settingsScreen
import app.library.AccountScreens.MiniPlayer
import app.library.PlaybackController.UpdateMessage
import app.library.PlaybackController.UpdatePill
import app.library.PlaybackController.progressOf
import app.library.AccountScreens.HintTextField
import app.library.AccountScreens.showNewPlaylistScreen
import app.library.AccountScreens.showMacLinkScreen
import app.library.PlaybackController.importPlaylist
import app.library.PlaybackController.formatDuration
import app.library.PlaybackController.fetchPeers
import app.library.PlaybackSettings.togglePlayback
import app.library.PlaybackSettings.skipToNext
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.TextUnit
import app.library.PlaybackController.showQueue
import app.library.PlaybackController.TrackRow
import app.library.PlaybackController.UsersSection

/**
 * A Kotlin object, so every field below is one shared instance; the composables read its colours
 * and debugMode directly, and top-level code in the file imports several of its members by name.
 */
object AccountScreens {
    @JvmField
    var pending: Boolean = false

    @JvmField
    val holder = Mutex()

    @JvmField
    @Volatile
    var enabled: Boolean = true

    // Sample cover artwork URLs
    @JvmField
    val coverUrls = listOf(
        *arrayOf(
            "https://is1-ssl.mzstatic.com/image/thumb/Music112/v4/9f/13/ca/9f13ca3b-e533-03e0-f19a-f0aaa774581d/196589311191.jpg/300x300bb.jpg",
            "https://is1-ssl.mzstatic.com/image/thumb/Music115/v4/b5/92/bb/b592bb72-52e3-e756-9b26-9f56d08f47ab/16UMGIM67864.rgb.jpg/300x300bb.jpg",
            "https://is1-ssl.mzstatic.com/image/thumb/Music122/v4/2e/0b/c0/2e0bc070-112f-a827-6ad8-6bc64f7caaff/840214460180.png/300x300bb.jpg",
            "https://is1-ssl.mzstatic.com/image/thumb/Music124/v4/11/d0/eb/11d0eb27-b36d-d999-3e77-a9aa36031d99/8901854058174.jpg/300x300bb.jpg",
            "https://is1-ssl.mzstatic.com/image/thumb/Music211/v4/3c/bd/01/3cbd01ad-1bbd-14b5-fb72-1d61c101d49d/821530642238.jpg/300x300bb.jpg",
            "https://is1-ssl.mzstatic.com/image/thumb/Music221/v4/11/ae/f2/11aef294-f57c-bab9-c9fc-529162984e62/24UMGIM85348.rgb.jpg/300x300bb.jpg",
            "https://is1-ssl.mzstatic.com/image/thumb/Music221/v4/3a/09/fa/3a09fabd-7a71-d0d7-3e6a-7f3c4c89014e/24UMGIM32304.rgb.jpg/300x300bb.jpg",
            "https://is1-ssl.mzstatic.com/image/thumb/Music221/v4/bb/23/ee/bb23eeed-0c35-4f1d-2b11-485622777ae4/8902894353007_cover.jpg/300x300bb.jpg"
        )
    )

    /** The search results for a query: the songs, a top result and more like it. */
    @Suppress("UNCHECKED_CAST")
    @Composable
    fun searchResultsScreen(title: String, nowPlaying: Playback, onItemClick: (NavItem) -> Unit, onOpenItem: (NavItem) -> Unit) {
        // The six states go both to LibraryLoader().resetSearch and to LazyListContent.
        // tracksState starts null rather than empty, and the filters below treat null as an empty
        // list.
        val tracksState = remember { mutableStateOf<List<Track>?>(null) }
        val currentItemState = remember { mutableStateOf<MediaItem?>(null) }
        val recommendedState = remember { mutableStateOf<List<Track>>(emptyList()) }
        val relatedState = remember { mutableStateOf<List<Section>>(emptyList()) }
        val loadingState = remember { mutableStateOf(false) }
        // reloadCountState is a key of the effect below, so changing its value reruns the load for
        // the same title; the state itself is also passed on to LazyListContent.
        val reloadCountState = remember { mutableStateOf(0) }
        // Reload whenever the title or the reload counter changes
        LaunchedEffect(title, reloadCountState.value) { LibraryLoader().resetSearch(title, tracksState, currentItemState, recommendedState, relatedState, loadingState) }
        // currentTrack is null when no current item is loaded or toTrack gives null; the filters
        // below then compare every id with null.
        val currentTrack = currentItemState.value?.toTrack()
        // Results keep their order, lose the current track by id, and then only the first 12 stay:
        // 15 results with the current one among them leave 14, of which 12 are shown.
        val topTracks = (tracksState.value ?: emptyList()).filter { it.id != currentTrack?.id }.take(12)
        // Recommendations skip the current track and any id already in topTracks, then keep the
        // first 8: ten recommendations with four already shown leave six, and all six are kept.
        val moreTracks = recommendedState.value.filter { track -> track.id != currentTrack?.id && topTracks.none { it.id == track.id } }.take(8)
        // The 170dp bottom padding lets the last rows scroll clear of the mini player and tab bar
        // that Content draws over the bottom. Suggestions reach onItemClick wrapped as
        // SearchQuery. Opened items go through openItem, which plays a track, searches for an
        // artist or pushes a collection.
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 170.dp), content = LazyListContent(
            topTracks, moreTracks, title, { onItemClick(SearchQuery(it)) }, currentItemState, currentTrack, nowPlaying,
            { openItem(it, onOpenItem) }, tracksState, loadingState, reloadCountState, relatedState,
        ))
    }

    /** A labelled card of settings. */
    @Composable
    fun settingsRow(title: String, content: @Composable ColumnScope.() -> Unit) {
        // The title sits 4dp in from the card edge. The card uses withGradientBorder with 16dp
        // corners and 0.07 fill, and because content runs in the inner Column its children are
        // spaced 12dp apart.
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, Modifier.padding(start = 4.dp), subtitleColor, 12.sp, fontWeight = FontWeight.SemiBold)
            Column(Modifier.fillMaxWidth().withGradientBorder(16.dp, 0.07f).padding(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp), content = content)
        }
    }

    /** The Settings tab. */
    @Composable
    fun settingsScreen() {
        // wrappedVisible is shared by the Wrapped row's ScreenSections content and the StateAction
        // given to the sheet; the sheet is composed only while it is true.
        val wrappedVisible = remember { mutableStateOf(false) }
        val usersVisible = SessionManager.usersSheetOpen.collectAsState()
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = 16.dp, end = 16.dp, bottom = 170.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            showTitleAndSubtitle("Settings", null, 0.dp)
            settingsRow("Update", SettingsSections.updateSection)
            settingsRow("Account", SettingsSections.accountSection)
            settingsRow("Import", SettingsSections.importSection)
            // ScreenSections is built with the state and 5, then invoked with this ColumnScope so
            // its content lays out inside the card.
            settingsRow("Your Wrapped") { ScreenSections(wrappedVisible, 5)(this) }
            settingsRow("Data", SettingsSections.dataSection)
        }
        // remember sits inside the if, so the StateAction lives while the sheet stays open and is
        // dropped when it closes; a fresh one is made the next time it opens.
        if (wrappedVisible.value) wrappedSection(remember { StateAction(wrappedVisible, 27) })
        // Shown while SessionManager.usersSheetOpen is true; the remembered lambda runs
        // TaskDispatcher(13) whenever UsersSection invokes it.
        if (usersVisible.value) UsersSection(remember { { TaskDispatcher(13)() } })
    }

    /** The Wrapped sheet: a year's recap from /v1/wrapped (PlaySync), loaded again when the year changes. */
    @Composable
    fun wrappedSection(onBack: () -> Unit) {
        // startYear is the device calendar's year, read once when the sheet enters composition.
        // year starts there and is handed to WrappedSheetContent together with startYear.
        val startYear = remember { Calendar.getInstance().get(Calendar.YEAR) }
        val year = remember { mutableStateOf(startYear) }
        val data = PlaySync.wrappedResult.collectAsState()
        val failed = PlaySync.wrappedFailed.collectAsState()
        // Results come back through PlaySync.wrappedResult and wrappedFailed, not as a return
        // value. When year changes, the effect cancels a fetch still running for the old year
        // before it starts the new one.
        LaunchedEffect(year.value) { PlaySync.fetchWrapped(year.value) }
        settingsPanel("Rewind Wrapped", onBack) { with(WrappedSheetContent(startYear, year, data, failed)) { Content() } }
    }

    /** A bottom sheet over a dimmed backdrop. */
    @Composable
    fun settingsPanel(title: String, onClose: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
        // onClose is the Dialog's dismiss request, so a back press or an outside tap reaches it.
        // usePlatformDefaultWidth = false lets the sheet span the full width, and
        // decorFitsSystemWindows = false lets it draw behind the system bars.
        Dialog(onClose, DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
            LabeledCardContent(onClose, content, title).sheetContent()
        }
    }


    /**
     * Colours used inside the object. lightTextColor, secondaryTextColor, dimColor and
     * darkBlueColor further down hold the same four values as ColorDim, ColorSecondary,
     * subtitleColor and secondaryColor.
     */
    val backgroundColor: Color          = Color(0xFF0B0C0E)
    val ColorDim: Color          = Color(0xFFF2F2F0)
    val ColorSecondary: Color          = Color(0xFF9A9CA1)
    val subtitleColor          : Color = Color(0xFF5D6066)
    /**
     * Inside AccountScreens this member takes precedence over the top-level secondaryColor, which
     * is 0xFF5D6066. So Content's lower glow uses 0xFF2D4A6B, while ImportSection's hint texts use
     * the top-level grey.
     */
    val secondaryColor         : Color = Color(0xFF2D4A6B)

    val lock = Mutex()
    /**
     * When true, Content skips the loading screen and builds the full interface even while
     * SessionManager.currentUser is null.
     */
    var debugMode: Boolean = false
    @Volatile var initialized: Boolean = true

    /**
     * Root screen. It collects the playback state, keeps the back stack and the drawer flag in
     * remembered state, and derives an accent colour from the artwork. It then layers background
     * glows, the current screen, edge fades, the bottom controls, the now-playing drawer and any
     * dialogs in that order, so later layers cover earlier ones.
     */
    @Composable
    fun Content() {
        val playbackState = PlaybackStore.playbackState.collectAsState()
        // The stack never becomes empty: pushItem appends, back pops only when there is more than
        // one entry, a collection's back callback pops an entry that was pushed over another, and
        // tab taps replace the stack with one entry. current depends on this, since last() throws
        // on an empty list.
        val backStack = remember { mutableStateOf(listOf<NavItem>(MainTabItem(AccountTab.Home))) }
        val drawerOpen = remember { mutableStateOf(false) }

        // Shared by the tint below, MiniPlayer and NowPlayingScreen. It is null when there is no
        // track or no loaded thumbnail, and null selects the fallback accent.
        val artBitmap = loadThumbnail(playbackState.value.track?.thumbnail)

        // Accent hue: the pixel on an 8x8 grid of the artwork with the best saturation/brightness score
        val tint = remember(artBitmap) {
            if (artBitmap != null) {
                // The start value is hue 156, saturation 0.24, brightness 0.86. Hue and saturation
                // are replaced by those of the best-scoring pixel, while brightness stays 0.86 in
                // every result. A fully grey or black cover scores 0 everywhere and keeps the
                // start hue.
                val hsv = floatArrayOf(156f, 0.24f, 0.86f)
                val pixelHsv = FloatArray(3)
                var bestScore = 0f
                // Rows and columns run from 1 to 8 over ninths of the image, giving 64 samples
                // that stay off the edges: on a 300px cover the x positions run from 33 to 266.
                for (row in 1 until 9) {
                    for (column in 1 until 9) {
                        android.graphics.Color.colorToHSV(
                            artBitmap.getPixel(artBitmap.width * column / 9, artBitmap.height * row / 9),
                            pixelHsv
                        )
                        val saturation = pixelHsv[1]
                        val value = pixelHsv[2]
                        // The first factor peaks at brightness 0.65. A pixel with saturation 0.6
                        // and brightness 0.65 scores 1.0 × 0.39 = 0.39, while saturation 0.9 at
                        // brightness 0.2 scores 0.55 × 0.18 ≈ 0.10.
                        val score = (1f - abs(0.65f - value)) * (saturation * value)
                        if (score > bestScore) {
                            hsv[0] = pixelHsv[0]
                            // Saturation is clamped to 0.22..0.45, so a vivid cover still gives a
                            // muted accent and a dull one still gives a faint tint.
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
        // remember(artBitmap) recomputes only when a different bitmap arrives; the 900 ms tween
        // then fades the accent from the old colour to the new one.
        val accent = animateColorAsState(tint, tween(900), label = "accent")

        val current = backStack.value.last()
        val downloadStatus = RewindUpdater.state.collectAsState()
        // When true, the bottom fade grows by 44dp.
        val showDownload = progressOf(downloadStatus.value) != null ||
            downloadStatus.value is UpdateAvailable || downloadStatus.value is UpdateError

        // Loading screen while the state is still null, unless debugMode is set
        if (SessionManager.currentUser.collectAsState().value == null && !debugMode) { showLoadingScreen(); return }

        // Keyed on Unit, so SuspendTask runs once each time Content passes the gate above, not on
        // every recomposition.
        LaunchedEffect(Unit) { SuspendTask()(null) }

        val requiredUpdateInfo = SessionManager.updateState.collectAsState()
        // Only an explicit true counts; a null update state or a null required flag leaves the app
        // usable.
        val mustUpdate = requiredUpdateInfo.value?.required == true

        // Keyed on both values, so playback that starts again while an update is required is
        // paused again.
        LaunchedEffect(mustUpdate, playbackState.value.isPlaying) {
            if (mustUpdate && playbackState.value.isPlaying == true) PlaybackStore.pause()
        }

        val videoMode = PlaybackSettings.videoMode.collectAsState()
        // Turning video mode on opens the now-playing drawer; turning it off leaves the drawer as
        // it is.
        LaunchedEffect(videoMode.value) {
            if (videoMode.value) drawerOpen.value = true
        }

        // Enabled only when there is something to undo, so otherwise the system handles back. The
        // drawer closes before any stack entry is popped.
        BackHandler(drawerOpen.value || backStack.value.size > 1) {
            if (drawerOpen.value) drawerOpen.value = false
            else backStack.value = backStack.value.dropLast(1)
        }

        Box(Modifier.fillMaxSize().background(backgroundColor)) {
            // Gradient centres and radii are in pixels, so where the glows fall depends on the
            // screen's size and density.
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
                // A tab entry picks its screen by the ordinal of AccountTab, so reordering that
                // enum changes which screen each tab shows, and an ordinal above 3 throws. For a
                // collection, the first callback pops it and the second resets the stack to the
                // Home tab alone.
                when (current) {
                    is MainTabItem -> when (current.tab.ordinal) {
                        0 -> HomeTab({ pushItem(backStack, it) }, { pushItem(backStack, it) })
                        1 -> LibraryTab { pushItem(backStack, it) }
                        2 -> QueueTab(playbackState.value) { pushItem(backStack, it) }
                        3 -> settingsScreen()
                        else -> throw NoWhenBranchMatchedException()
                    }
                    is SearchQuery -> searchResultsScreen(
                        current.query,
                        playbackState.value,
                        { pushItem(backStack, it) },
                        { pushItem(backStack, it) }
                    )
                    is CollectionItem -> CollectionScreen(
                        current.item,
                        playbackState.value,
                        { backStack.value = backStack.value.dropLast(1) },
                        { backStack.value = listOf(MainTabItem(AccountTab.Home)) }
                    )
                }
            }

            // statusBarsPadding comes before height, so the fade covers the status bar plus 14dp.
            Box(
                Modifier.align(Alignment.TopCenter).fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(backgroundColor, backgroundColor.copy(alpha = 0f))))
                    .statusBarsPadding()
                    .height(14.dp)
            )
            // For example, a loaded track plus a visible download status gives 190 + 44 = 234dp
            // above the navigation bar inset, and with neither it is 110dp. The sum is a Float
            // before .dp is applied.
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
                    .height(((if (playbackState.value.track != null) 190 else 110) + (if (showDownload) 44f else 0f)).dp)
            )

            Column(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 10.dp)
            ) {
                // UpdatePill comes first in the column, so it sits above the mini player and the
                // tab bar.
                UpdatePill()
                if (playbackState.value.track != null) {
                    MiniPlayer(playbackState.value, artBitmap) { drawerOpen.value = true }
                }
                Spacer(Modifier.height(8.dp))
                // The highlighted tab comes from the bottom of the stack, so it stays lit while
                // screens are pushed over it. Tapping a tab replaces the whole stack with that
                // tab.
                val selectedTab = (backStack.value.firstOrNull() as? MainTabItem)?.tab ?: AccountTab.Home
                showSteps(selectedTab) { backStack.value = listOf(MainTabItem(it)) }
                Spacer(Modifier.height(6.dp))
            }

            // The `{ it }` offsets equal the drawer's full height, so it slides from the bottom
            // edge. The exit spring's stiffness of 1500, against 400 on entry, makes closing
            // quicker than opening.
            AnimatedVisibility(
                visible = drawerOpen.value,
                enter = slideInVertically(spring(dampingRatio = 0.86f, stiffness = 400f)) { it } + fadeIn(),
                exit = slideOutVertically(spring(dampingRatio = 0.9f, stiffness = 1500f)) { it } + fadeOut()
            ) {
                NowPlayingScreen(playbackState.value, artBitmap, accent.value) { drawerOpen.value = false }
            }

            // Drawn after the drawer, so the required-update message covers it too.
            if (mustUpdate) {
                UpdateMessage(requiredUpdateInfo.value)
            }

            // While PlaybackStore.addSheetTrack holds a value the dialog stays up, and closing it
            // calls PlaybackStore.dismissAddSheet. The value is cast to Track, which throws if
            // anything else is stored there.
            val addSheetTrack = PlaybackStore.addSheetTrack.collectAsState().value
            if (addSheetTrack != null) {
                AddToPlaylistDialog(addSheetTrack as Track) { PlaybackStore.dismissAddSheet() }
            }

            val loginError = PlaybackStore.errorMessage.collectAsState()

            LaunchedEffect(loginError.value) { if (loginError.value != null) PlaybackStore.clearLoginError() }

            // Shown at the top while errorMessage is non-null, fading in and out.
            AnimatedVisibility(
                visible = loginError.value != null,
                modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(top = 8.dp),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                BasicText(loginError.value.orEmpty())
            }
        }
    }

    // Pushes an item onto the back stack
    fun pushItem(backStack: MutableState<List<NavItem>>, item: NavItem) {
        // Builds a new list instead of changing the old one, so the state sees a new value and
        // Content recomposes. Pushing the same item twice leaves two entries, which take two back
        // presses to clear.
        backStack.value = backStack.value + item
    }

    @JvmField
    var active: Boolean = false
    val lightTextColor = Color(0xFFF2F2F0)
    val secondaryTextColor = Color(0xFF9A9CA1)
    val dimColor = Color(0xFF5D6066)
    val darkBlueColor = Color(0xFF2D4A6B)
    val sharedState = Mutex()

    fun startSongRadio(track: Track) {
        // Sends the engine a start_radio command that names the track by id and title, with kind
        // song.
        launchEngineCommand("start_radio", jsonOf("kind" to "song", "id" to track.id, "name" to track.title))
    }

    // Download state of a track: finished, in progress, or a button that starts the download.
    @Composable
    fun DownloadStatusIcon(track: Track?, size: Dp, tint: Color = dimColor) {
        // Downloaded wins over in progress: a track whose id is in downloadedIds shows the done
        // button even if downloadProgress still holds a value for it. A null track always ends in
        // the download button, whose TrackAction receives null.
        val downloadedIds by PlaybackStore.downloadedIds.collectAsState()
        val downloadProgress by PlaybackStore.downloadProgress.collectAsState()
        val progress = (if (track != null) downloadProgress[track.id] else null) as Float?
        if (track != null && downloadedIds.contains(track.id)) {
            CircleIconButton(Icons.Filled.DownloadDone, size, MaterialTheme.colorScheme.primary) {
                TrackAction(track, 4)()
            }
        } else if (progress != null) {
            // The progress box is size + 16dp. CircleIconButton also adds 16dp but raises its
            // target to at least 44dp, so for size 22 the spinner box is 38dp while the buttons
            // are 44dp.
            Box(Modifier.size(size + 16.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(progress = { progress }, modifier = Modifier.size(size - 2.dp), color = lightTextColor, strokeWidth = 2.dp, trackColor = dimColor.copy(alpha = 0.3f))
            }
        } else {
            CircleIconButton(Icons.Filled.Download, size, tint) { TrackAction(track, 5)() }
        }
    }


    // Single-line text field that shows a placeholder while empty.
    @Composable
    fun HintTextField(enteredText: String, hint: String, onChange: (String) -> Unit) {
        // The field is controlled: it shows enteredText and reports each edit to onChange, so the
        // caller must store the new text and pass it back or typing has no effect.
        Box(Modifier.fillMaxWidth().withGradientBorder(10.dp).padding(12.dp), contentAlignment = Alignment.CenterStart) {
            // The placeholder is drawn first so the field sits over it. Here `enteredText` is the edited
            // text and `hint` is the placeholder shown while it is empty.
            if (enteredText.isEmpty()) Text(hint, color = dimColor, fontSize = 14.sp)
            BasicTextField(value = enteredText, onValueChange = onChange, modifier = Modifier.fillMaxWidth(), textStyle = TextStyle(color = lightTextColor, fontSize = 14.sp), singleLine = true, cursorBrush = SolidColor(lightTextColor))
        }
    }

    @Composable
    fun LyricsScreen(playerState: Playback, track: Track?, coverArt: Bitmap?, lyricsLines: List<LyricLine>?, isSynced: Boolean, onCollapse: () -> Unit) {
        // Full-screen lyrics: a header with cover and close button, the lyrics taking all spare
        // height, then the seek bar and the transport buttons. Lines are 28sp here against 22sp in
        // the drawer.
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(horizontal = 22.dp)) {
            Row(Modifier.padding(top = 12.dp, bottom = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                AlbumArt(coverArt, Modifier.size(48.dp), 8.dp)
                Column(Modifier.weight(1f).padding(start = 12.dp)) {
                    Text(track?.title ?: "", fontSize = 16.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    Text(track?.artist ?: "", color = secondaryTextColor, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
                Box(Modifier.size(44.dp).clip(CircleShape).clickable(onClick = onCollapse), contentAlignment = Alignment.Center) {
                    Icon(Icons.Filled.CloseFullscreen, "Close full-screen lyrics", modifier = Modifier.size(22.dp), tint = lightTextColor)
                }
            }
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
                showLyrics(lyricsLines, isSynced, playerState, 28.sp)
            }
            SeekBar(playerState, lightTextColor)
            Row(Modifier.fillMaxWidth().padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceEvenly) {
                CircleIconButton(Icons.Filled.SkipPrevious, 30.dp) { PlaybackSettings.skipToPrevious() }
                // clip(CircleShape) comes before the background, so the RectangleShape fill is cut
                // to a circle.
                Box(Modifier.size(56.dp).clip(CircleShape).background(lightTextColor, RectangleShape).clickable { PlaybackSettings.togglePlayback() }, contentAlignment = Alignment.Center) {
                    val icon = if (playerState.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow
                    Icon(icon, contentDescription = null, modifier = Modifier.size(30.dp), tint = Color(0xFF111111))
                }
                CircleIconButton(Icons.Filled.SkipNext, 30.dp) { PlaybackSettings.skipToNext() }
            }
        }
    }

    @JvmStatic
    fun assignInt(state: MutableState<Int>, value: Int) {
        state.value = value
    }

    @Composable
    @JvmStatic
    fun showMacLinkScreen(onBack: () -> Unit) {
        // The sheet's code and address fields, status message, linking flag and linked accounts
        // all live here and are passed to LinkSheet; fetchPeers fills linkedAccounts once when the
        // sheet opens.
        val code = remember { mutableStateOf("") }
        val macAddress = remember { mutableStateOf("") }
        val message = remember { mutableStateOf("") }
        val linking = remember { mutableStateOf(false) }
        val linkedAccounts = remember { mutableStateOf<List<String>>(emptyList()) }
        // This scope belongs to the sheet's composition, so coroutines that LinkSheet launches
        // with it are cancelled when the sheet closes.
        val scope = rememberCoroutineScope()
        LaunchedEffect(Unit) {
            fetchPeers(linkedAccounts)
        }
        settingsPanel("Link to your Mac", onBack) {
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
    fun showLyrics(lines: List<LyricLine>?, synced: Boolean, playback: Playback, lineFontSize: TextUnit) {
        // null means the lookup is still running and an empty list means none were found. Both
        // show a status line and return before any list state is created.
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
        // position is treated as seconds here, so 12.34 becomes 12340 ms.
        val positionMs = (playback.position * 1000).toLong()
        var activeIndex = -1
        // Unsynced lyrics leave activeIndex at -1, so no line is highlighted or scrolled to.
        if (synced) {
            // The active line is the last one whose start time has already been reached.
            val iterator = lines.listIterator(lines.size)
            while (true) {
                if (!iterator.hasPrevious()) {
                    break
                }
                // previous() moves the cursor before the returned line, so nextIndex() afterwards
                // is that line's own index. With starts 0, 5000 and 9000 and position 7000 ms,
                // 9000 is passed over and 5000 matches, giving index 1.
                val start = iterator.previous().timeMs
                // Negative start times are skipped. Before the first timed line nothing matches,
                // for example 800 ms when it starts at 1500, and activeIndex stays -1.
                if (0 <= start && start <= positionMs) {
                    activeIndex = iterator.nextIndex()
                    break
                }
            }
        }
        val listState = rememberLazyListState()
        val viewportHeight = remember { mutableStateOf(0) }
        // Reruns for each new active line and cancels a scroll still in progress; scrollToLine
        // also gets the measured list height.
        LaunchedEffect(activeIndex) {
            scrollToLine(activeIndex, listState, viewportHeight)
        }
        val listModifier = Modifier.fillMaxSize().onSizeChanged { assignInt(viewportHeight, it.height) }
        // The 160dp bottom padding lets the last lines scroll up past the bottom edge.
        LazyColumn(
            modifier = listModifier,
            state = listState,
            contentPadding = PaddingValues(top = 4.dp, bottom = 160.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            lyricItems(activeIndex, lineFontSize, lines, synced)
        }
    }

    @Composable
    @JvmStatic
    fun MiniPlayer(playback: Playback, bitmap: Bitmap?, onOpen: () -> Unit) {
        // Nothing is drawn when no track is loaded.
        val track = playback.track ?: return
        val headerModifier = Modifier.fillMaxWidth(1.0f).withGradientBorder(16.dp, 0.08f, 0.88f)
            .clickable(onClick = onOpen)
        // A tap reaches onOpen through clickable, and detectOpenGestures gets the same callback
        // for its own gestures.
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
                // remember keeps one lambda instance across recompositions, so CircleIconButton gets
                // the same onClick each time.
                val onPlayPause = remember { { togglePlayback() } }
                CircleIconButton(playIcon, playIconSize, onClick = onPlayPause)
                val nextIcon = Icons.Filled.SkipNext
                val nextIconSize = 24.dp
                val onNext = remember { { skipToNext() } }
                CircleIconButton(nextIcon, nextIconSize, onClick = onNext)
            }
            Box(
                modifier = Modifier.fillMaxWidth(1.0f).height(2.dp)
                    .background(Color.White.copy(alpha = 0.1f))
            ) {
                // Zero duration gives an empty bar instead of a division by zero; 30 s of 200 s
                // fills 15% of the width.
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
    fun showItemsList(list: List<MediaItem>?, onItemClick: (MediaItem) -> Unit) {
        // A null list gives an empty row.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // ItemContent is built for each index with the whole list and invoked with the item
            // scope and the index; the clicked value is cast to MediaItem before it reaches
            // onItemClick.
            items(list.orEmpty().size) { ItemContent(list.orEmpty(), { onItemClick(it as MediaItem) }, 0)(this, it) }
        }
    }

    @Composable
    @JvmStatic
    fun showNewPlaylistScreen(track: Track?, onBack: () -> Unit) {
        // name lives as long as the panel. StateUpdateAction(name, 4) is remembered, so
        // HintTextField receives the same handler instance each time.
        val name = remember { mutableStateOf("") }
        settingsPanel("New playlist", onBack) {
            HintTextField(name.value, "Playlist name", remember { StateUpdateAction(name, 4) })
            IconLabelRow("Create", Icons.Filled.Add) {
                // Blank names do nothing and the panel stays open. Otherwise the trimmed name and
                // track go to PlaylistCreator on PlaybackStore.scope, and onBack runs right after
                // the launch without waiting for it. track is null when the panel is opened from
                // the library.
                if (name.value.isNotBlank()) { PlaybackStore.scope.launch { PlaylistCreator(name.value.trim(), track)(this) }; onBack() }
            }
        }
    }


    var flag = false

    /**
     * The expanded player. It loads lyrics for each track, reads video settings from
     * PlaybackSettings and can be dragged down to close. Full-screen lyrics replace the whole
     * column with LyricsScreen, while full-screen video is drawn over it at zIndex 1.
     */
    @Composable
    fun NowPlayingScreen(
        state: Playback,
        bitmap: Bitmap?,
        accentColor: Color,
        onClose: () -> Unit
    ) {
        val track = state.track
        // Index into Up next (0) and Lyrics (1); it starts on Lyrics.
        val selectedTab = remember { mutableStateOf(1) }
        // null until loadLyrics sets it, which showLyrics shows as still searching; lyricsSynced
        // turns on timed highlighting.
        val lyrics = remember { mutableStateOf<List<LyricLine>?>(null) }
        val lyricsSynced = remember { mutableStateOf(false) }
        val trackId = track?.id
        // Keyed on the id, so a new track reloads lyrics while recompositions for position changes
        // do not.
        LaunchedEffect(trackId) {
            loadLyrics(track, lyrics, lyricsSynced)
        }
        val lyricsFullScreen = remember { mutableStateOf(false) }
        // Composed after Content's handler, so while full-screen lyrics are open a back press
        // leaves them before anything else closes the drawer.
        BackHandler(lyricsFullScreen.value) { lyricsFullScreen.value = false }
        val videoMode by PlaybackSettings.videoModeFlow.collectAsState()
        val failedVideoIds by PlaybackSettings.failedVideoIds.collectAsState()
        val videoFullScreen by PlaybackSettings.videoFullScreen.collectAsState()
        // A video exists when the track says so or its matching video entry has an id
        val isVideo = track?.isVideo ?: PlaybackSettings.videoTrackFor(state)?.isVideo
        val videoId = PlaybackSettings.videoTrackFor(state)?.videoId
        // hasVideo gates the Video toggle and the no-video note; whether video is actually shown
        // is decided separately by isTrackEnabled.
        val hasVideo = isVideo == true || videoId != null
        val videoShown = PlaybackSettings.isTrackEnabled(state, videoMode, failedVideoIds)
        BackHandler(videoFullScreen) { PlaybackSettings.exitFullScreen() }
        // The drag value is divided by three and used as dp, so 300 gives a 100dp offset;
        // detectDismissDrag updates it and decides when to call onClose.
        val dragOffset = remember { mutableStateOf(0f) }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor)
                .offset(y = (dragOffset.value / 3).dp)
                // the drag handler updates the offset and may call onClose
                .pointerInput(Unit) { detectDismissDrag(dragOffset, onClose) }
        ) {
            if (bitmap != null) {
                // The cover, blurred by 70dp, fills the background, and the gradient above it
                // darkens toward the bottom.
                Image(bitmap.asImageBitmap(), null, Modifier.fillMaxSize().blur(70.dp))
            }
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

            // At most one DetachSurfaceView exists at a time: this layer needs full screen with
            // video shown, and the inline player adds its own only when not in full screen.
            if (videoFullScreen && videoShown) {
                Box(Modifier.fillMaxSize().background(Color.Black).zIndex(1f)) {
                    DetachSurfaceView(Modifier.fillMaxSize())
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
                        Icon(Icons.Filled.Close, "Close", Modifier.size(22.dp), tint = ColorDim)
                    }
                }
            }

            if (!lyricsFullScreen.value) {
                Column(
                    modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(horizontal = 22.dp)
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

                    // The cover shrinks when the Lyrics tab has lyrics: on an 800dp-tall screen
                    // its height limit becomes 208dp instead of 360dp, animated between the two.
                    val targetArtFraction = if (selectedTab.value == 1 && !lyrics.value.isNullOrEmpty()) 0.26f else 0.45f
                    val artFraction by animateFloatAsState(targetArtFraction)

                    Row(
                        modifier = withGradientBorder(
                            Modifier.fillMaxWidth().padding(bottom = 10.dp), 14.dp
                        ).padding(3.dp)
                    ) {
                        // Song is always enabled. Video is dimmed to 0.4 and not clickable without
                        // a video. An option is selected when videoShown equals its flag, and a
                        // tap passes that flag to setVideoMode.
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
                            if (!videoFullScreen) {
                                DetachSurfaceView(Modifier.fillMaxSize())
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
                                Icon(Icons.Filled.Fullscreen, "Bigger", Modifier.size(18.dp), tint = ColorDim)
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
                        // Shown only when a track exists but hasVideo is false.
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
                            val titleText = track?.title ?: ""
                            Text(
                                titleText,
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
                        val favoriteIds by PlaybackStore.likedIds.collectAsState()
                        // The heart is filled and accent-coloured when the track's id is in
                        // likedIds; a null track counts as not liked. A tap runs
                        // TrackAction(track, 0).
                        val isFavorite = track != null && favoriteIds.contains(track.id)
                        CircleIconButton(
                            if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                            22.dp,
                            if (isFavorite) accentColor else ColorSecondary,
                            { TrackAction(track, 0)() }
                        )
                        CircleIconButton(Icons.Filled.Share, 22.dp, ColorSecondary, { shareTrack(track) })
                        CircleIconButton(Icons.AutoMirrored.Filled.PlaylistAdd, 22.dp, ColorSecondary, { TrackAction(track, 2)() })
                        DownloadStatusIcon(track, 22.dp, ColorSecondary)
                    }

                    SeekBar(state, accentColor)

                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        CircleIconButton(Icons.Filled.SkipPrevious, 34.dp, onClick = { PlaybackSettings.skipToPrevious() })
                        Box(
                            modifier = Modifier
                                .size(66.dp)
                                .clip(CircleShape)
                                .background(ColorDim)
                                .clickable { PlaybackSettings.togglePlayback() },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                if (state.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                                null,
                                Modifier.size(34.dp),
                                tint = Color(0xFF111111)
                            )
                        }
                        CircleIconButton(Icons.Filled.SkipNext, 34.dp, onClick = { PlaybackSettings.skipToNext() })
                    }

                    Row(
                        modifier = withGradientBorder(
                            Modifier.padding(top = 10.dp).fillMaxWidth(), 14.dp
                        ).padding(3.dp)
                    ) {
                        // Indices 0 and 1 match selectedTab's start value and the cover-size check
                        // above.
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

                    // The tab content takes the remaining height, and the fade drawn last covers
                    // its bottom 36dp.
                    Box(Modifier.weight(1f).fillMaxWidth().padding(top = 10.dp)) {
                        if (selectedTab.value == 1) {
                            showLyrics(lyrics.value, lyricsSynced.value, state, 22.sp)
                            // The full-screen button appears only when there are lines; it sets
                            // lyricsFullScreen, which swaps this whole column for LyricsScreen.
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
                                    Icon(Icons.Filled.Fullscreen, "Full-screen lyrics", Modifier.size(18.dp), tint = ColorDim)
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



    /**
     * Outlined pill button with an 18dp icon and a label; the whole row is the click target.
     */
    @Composable
    fun IconLabelRow(
        label: String,
        icon: ImageVector,
        onClick: () -> Unit,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .withGradientBorder(12.dp, 0.1f)
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 9.dp)
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = ColorDim,
            )
            Text(
                label,
                modifier = Modifier.padding(start = 6.dp),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }

    // Shows at most 12 items, four to a row.
    @Composable
    fun ItemGrid(
        section: Section,
    ) {
        // Entries that are Item become tracks through toTrack and Track entries are kept; anything
        // else, or a failed conversion, is dropped.
        val tracks = section.items.mapNotNull { (it as? Item)?.toTrack() ?: it as? Track }
        // 14 tracks give rows of 4, 4 and 4, and every cell still receives the full 14-track list
        // as its queue.
        val rows = tracks.take(12).chunked(4)
        LazyColumn(
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 2.dp),
        ) {
            items(rows) { rowTracks ->
                Row {
                    rowTracks.forEach { gridTrack ->
                        DiscoverySquareRow(track = gridTrack, queue = tracks, section = section)
                    }
                }
            }
        }
    }

    @Composable
    fun CaptionText(text: String, onClick: () -> Unit) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(32.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text,
                color = ColorSecondary,
                fontSize = 13.sp,
            )
        }
    }

    // Slim progress bar with drag and tap seeking, followed by position and duration labels.
    @Composable
    fun SeekBar(ps: Playback, tint: Color) {
        // Fraction under the finger while dragging; null when not dragging.
        var dragFraction by remember { mutableStateOf<Float?>(null) }
        // While dragging, the bar follows the finger instead of the playback position; with zero
        // duration it stays empty.
        val fraction =
            dragFraction ?: if (ps.duration > 0)
                (ps.position / ps.duration).toFloat().coerceIn(0f, 1f)
            else 0f
        // Starts at 1 so that a gesture before the first measure does not divide by zero.
        var widthPx by remember { mutableStateOf(1f) }
        val duration = ps.duration

        Column(modifier = Modifier.padding(top = 16.dp)) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(22.dp)
                    .onSizeChanged { widthPx = it.width.toFloat() }
                    .pointerInput(duration) {
                        // Dragging only moves the bar. The seek happens once, at drag end, and
                        // then the drag value is cleared. On a 1000px bar a drag ending at x = 250
                        // gives 0.25, and with a 200 s duration seeks to 50 s. Positions past
                        // either end are clamped.
                        detectHorizontalDragGestures(
                            onDragEnd = {
                                dragFraction?.let { ps.seekTo(it * ps.duration) }
                                dragFraction = null
                            },
                            onHorizontalDrag = { change, _ ->
                                dragFraction = (change.position.x / widthPx).coerceIn(0f, 1f)
                            },
                        )
                    }
                    .pointerInput(duration) {
                        // A tap seeks at once to the tapped fraction of the duration.
                        detectTapGestures { offset ->
                            ps.seekTo((offset.x / widthPx).coerceIn(0f, 1f) * ps.duration)
                        }
                    },
                contentAlignment = Alignment.CenterStart,
            ) {
                Box(Modifier.fillMaxWidth().height(4.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.15f)))
                Box(
                    Modifier
                        .fillMaxWidth(fraction)
                        .height(4.dp)
                        .clip(CircleShape)
                        .background(ColorDim),
                )
            }
            Row {
                // During a drag the left label shows the target time rather than the playing
                // position.
                val shownPosition = dragFraction?.let { it * duration } ?: ps.position
                Text(
                    formatDuration(shownPosition),
                    color = subtitleColor,
                    fontSize = 11.sp,
                )
                Spacer(Modifier.weight(1f))
                Text(
                    formatDuration(duration),
                    color = subtitleColor,
                    fontSize = 11.sp,
                )
            }
        }
    }
}

/** Light text colour, used with reduced alpha for secondary text. */
@get:JvmName("getSignInTextColor")
val colorDim = Color(0xFFF2F2F0)

/* ---------------- Sign in ---------------- */

/** Sign-in screen: a wall of album art behind a soft dark scrim, with the sign-in
 *  card anchored at the bottom. */
@Composable
fun SignInScreen() {
    // The cast throws if the composable is hosted outside an Activity; signInWithGoogle receives
    // that Activity.
    val ctx = LocalContext.current as Activity
    // signingIn disables the button and changes its label; signInError is shown below the button
    // when set.
    val signingIn by SessionManager.signingIn.collectAsState()
    val err by SessionManager.signInError.collectAsState()

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // Layer 1 — the album-art wall, tilted through a graphics layer.
        Column(
            Modifier.fillMaxSize().graphicsLayer { rotationZ = -10f; scaleX = 1.2f; scaleY = 1.2f },
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Seven rows of five 120dp tiles, with odd rows shifted left by half a tile. The
            // graphics layer turns the wall by -10 degrees and scales it by 1.2, so the tilted
            // grid reaches past the screen edges.
            repeat(7) { row ->
                Row(
                    Modifier.offset(x = if (row % 2 == 0) 0.dp else (-60).dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The index advances by 3 per row while rows hold 5 tiles, so neighbouring
                    // rows repeat art. For example, row 1 col 0 and row 0 col 3 both use index 3.
                    // coverUrls must be non-empty, since % 0 throws.
                    repeat(5) { col ->
                        val url = coverUrls[(row * 3 + col) % coverUrls.size]
                        // Each tile loads its URL through loadThumbnail.
                        AlbumArt(loadThumbnail(url), Modifier.size(120.dp), corner = 10.dp)
                    }
                }
            }
        }

        // Layer 2 — soft vertical scrim over the artwork.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    listOf(
                        Color.Black.copy(alpha = 0.55f),
                        Color.Black.copy(alpha = 0.15f),
                        Color.Black.copy(alpha = 0.65f),
                    ),
                ),
            ),
        )

        // Layer 3 — content card, anchored at the bottom.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(22.dp)
                .fillMaxWidth(1f)
                .withGradientBorder(24.dp, 0.08f, 0.55f)
                .padding(26.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The launcher icon is drawn once into a 192×192 bitmap; setBounds comes before draw
            // because a drawable paints into its bounds.
            val appIcon = remember {
                val iconDrawable = ctx.packageManager.getApplicationIcon(ctx.packageName)
                val bmp = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888)
                iconDrawable.setBounds(0, 0, 192, 192)
                iconDrawable.draw(Canvas(bmp))
                bmp.asImageBitmap()
            }
            Image(appIcon, null, Modifier.size(62.dp).clip(RoundedCornerShape(14.dp)))

            Text(
                "Rewind",
                fontSize = 30.sp, fontWeight = FontWeight.Black,
            )

            Text(
                "Your music on every screen.\nSign in once and your likes, playlists and mixes follow you.",
                color = colorDim.copy(alpha = 0.78f), fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )

            // Google sign-in button; disabled while a sign-in is running.
            Row(
                Modifier
                    .padding(top = 6.dp)
                    .fillMaxWidth(1f)
                    .height(50.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .clickable(enabled = !signingIn) { signInWithGoogle(ctx) },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // While signing in only the status text shows; otherwise a coloured G and the
                // button label appear.
                Text(
                    if (signingIn) "Signing in…" else "G",
                    color = if (signingIn) Color.Black else Color(0xFF4285F4),
                    fontSize = 18.sp, fontWeight = FontWeight.ExtraBold,
                )
                if (!signingIn) {
                    Text(
                        "   Continue with Google",
                        color = Color.Black, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            err?.let { Text(it, color = Color(0xFFFF8C80), fontSize = 12.sp, textAlign = TextAlign.Center) }

            Text(
                "We only see your name and email.",
                color = colorDim.copy(alpha = 0.65f), fontSize = 12.sp,
            )
        }
    }
}

/**
 * Account card for the Settings tab: the signed-in user's picture, name and email, a sign-out
 * button that opens a confirm sheet, a note on syncing, and a Users button for owners.
 */
@Composable
fun AccountSection() {
    val session = SessionManager.currentUser.collectAsState()
    val confirmSignOut = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        drawCover(loadThumbnail(session.value?.picture), Modifier.size(40.dp), 20)
        // The name falls back to "Signed in" and the email to an empty line when there is no
        // session value.
        Column(modifier = Modifier.weight(1f).padding(horizontal = 10.dp)) {
            Text(
                session.value?.name ?: "Signed in",
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                session.value?.email ?: "",
                color = subtitleColor,
                fontSize = 12.sp,
            )
        }
        IconLabelRow("Sign out", Icons.AutoMirrored.Filled.ExitToApp) { confirmSignOut.value = true }
    }
    // Dismissing the sheet only clears confirmSignOut. Both buttons run
    // StateToggleAction(confirmSignOut, 1); the second first launches AccountResetCoroutine(false)
    // on PlaybackStore.scope and does not wait for it.
    if (confirmSignOut.value) {
        settingsPanel("Sign out?", { confirmSignOut.value = false }) {
            // This device: the session ends and the library is wiped (StateToggleAction 1).
            Button(
                onClick = StateToggleAction(confirmSignOut, 1),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Sign out from this device", maxLines = 1, overflow = TextOverflow.Ellipsis) }
            // All devices: the account's sync group is left as well, so the other devices unlink.
            Button(
                onClick = {
                    PlaybackStore.scope.launch { AccountResetCoroutine(false)() }
                    StateToggleAction(confirmSignOut, 1)()
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Sign out from all devices", maxLines = 1, overflow = TextOverflow.Ellipsis) }
        }
    }
    Text(
        "Likes, playlists and history sync to every device signed in to this account.",
        color = subtitleColor,
        fontSize = 12.sp,
    )
    // Compared with true, so a null session or owner flag hides the Users button.
    if (session.value?.owner == true) {
        IconLabelRow("Users", Icons.Filled.People) { TaskDispatcher(11)() }
    }
}

/**
 * Overload that takes the modifier as a parameter and keeps the default alphas.
 */
fun withGradientBorder(modifier: Modifier, radius: Dp) = modifier.withGradientBorder(radius)

/**
 * The Float radius is turned into dp, so 12f means 12dp; SearchField uses this form.
 */
fun withGradientBorder(modifier: Modifier, radius: Float, fillAlpha: Float = 0.07f, shadeAlpha: Float = 0f) = modifier.withGradientBorder(radius.dp, fillAlpha, shadeAlpha)

/**
 * A plain Modifier chain, not a composable, so it can be used anywhere a Modifier is built.
 * Padding that callers add after it lands inside the border.
 */
fun Modifier.withGradientBorder(
    radius: Dp,
    fillAlpha: Float = 0.07f,
    shadeAlpha: Float = 0f,
): Modifier {
    val shape = RoundedCornerShape(radius)
    // The order is: clip to the rounded shape, a dark base at shadeAlpha (invisible at the default
    // 0), a white fill at fillAlpha, then a 0.6dp border fading from 0.3 to 0.05 alpha top to
    // bottom. MiniPlayer passes shadeAlpha 0.88 for an almost opaque base.
    return clip(shape)
        .background(Color(0xFF16181B).copy(alpha = shadeAlpha))
        .background(Color.White.copy(alpha = fillAlpha))
        .border(
            0.6.dp,
            Brush.verticalGradient(
                listOf(
                    Color.White.copy(alpha = 0.3f),
                    Color.White.copy(alpha = 0.05f),
                ),
            ),
            shape,
        )
}

/**
 * Lists the user's playlists for one track; fetchMyPlaylists runs once when the dialog opens and
 * fills playlistsState.
 */
@Composable
fun AddToPlaylistDialog(track: Track, onDismiss: () -> Unit) {
    val playlistsState = remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    var myPlaylists by playlistsState
    val createState = remember { mutableStateOf(false) }
    val showCreateNew by createState

    LaunchedEffect(Unit) { myPlaylists = fetchMyPlaylists() }

    // Creating replaces the list with the new-playlist panel, whose back action closes the whole
    // dialog through onDismiss instead of returning to the list.
    if (showCreateNew) {
        showNewPlaylistScreen(track, onDismiss)
    } else {
        // The panel: the track, "New playlist" (sets showCreateNew) and the playlists, where a
        // tap adds the track and closes the dialog.
        settingsPanel("Add to playlist", onDismiss) { PlaylistLambda(track, onDismiss, createState, playlistsState)() }
    }
}

/**
 * A horizontal strip of track rows, none marked as current; a tap passes that track to
 * onAddToPlaylist.
 */
@Composable
fun TrackList(tracks: List<Track>, onAddToPlaylist: (Track) -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        val items = tracks
        items(items.size) { idx ->
            TrackRow(items[idx], false) { onAddToPlaylist(items[idx]) }
        }
    }
}

internal val ColorChipSelected = Color(0xFFF2F2F0)

internal val ColorChipText = Color(0xFF9A9CA1)

/**
 * Selected chips are light with dark text; the others have a faint white fill and grey text.
 */
@Composable
fun SectionLabel(label: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        text = label,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) ColorChipSelected else Color.White.copy(alpha = 0.07f))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        color = if (selected) Color(0xFF111111) else ColorChipText,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
    )
}

/**
 * Checks run in order: anything that converts to a track plays at once as a one-song queue named
 * after the item, with kind other. An artist opens a search for its name. Everything else becomes
 * a collection page passed to onOpen.
 */
internal fun openItem(
    item: MediaItem,
    onOpen: (Destination) -> Unit,
) {
    val track = item.toTrack()
    if (track != null) {
        playTracks(listOf(track), 0, item.title, "other")
        return
    }
    if (item.kind == "artist") {
        onOpen(SearchQuery(item.title))
        return
    }
    onOpen(CollectionItem(item))
}

/** The collection page's list: its header, then its tracks (editable when the list is in the library). */
fun LazyListScope.playlistDetailContent(
    onBack: () -> Unit,
    item: MediaItem,
    subtitle: MutableState<String>,
    allDownloaded: Boolean,
    loaded: MutableState<Boolean>,
    tracks: MutableState<List<Track>?>,
    inLibrary: MutableState<Boolean>,
    confirmDelete: MutableState<Boolean>,
    state: Playback,
) {
    // The header row comes first; while tracks is still null only the header shows.
    item { DownloadItemRow(onBack, item, subtitle, allDownloaded, tracks, loaded, inLibrary, confirmDelete) }
    val list = tracks.value.orEmpty()
    // One row per track, each drawn by AccountSelectionContent with the whole list, the playback
    // state and the library flag.
    items(list.size) { with(AccountSelectionContent(list, state, item, inLibrary, tracks)) { Content(it) } }
}

/**
 * Collection page. Tracks, subtitle, loaded flag and library flag live in remembered state and go
 * to playlistDetailContent along with the delete-confirm flag. Confirming the sheet calls
 * onDeleted.
 */
@Composable
fun PlaylistScreen(
    item: MediaItem,
    nowPlaying: Playback,
    onBack: () -> Unit,
    onDeleted: () -> Unit,
) {
    val resolved = remember { mutableStateOf<List<Track>?>(null) }
    val inLibraryState = remember { mutableStateOf(false) }
    val showRemoveConfirm = remember { mutableStateOf(false) }
    val downloadedIdsState = PlaybackStore.downloadedIds.collectAsState()
    // Starts with the item's own subtitle, so something shows before loading finishes.
    val subtitleState = remember { mutableStateOf(item.subtitle) }
    val tracksLoaded = remember { mutableStateOf(false) }
    // Reloads whenever the item's id changes; the loader fills resolved, subtitleState, tracksLoaded and
    // inLibraryState.
    LaunchedEffect(item.id) {
        loadPlaylist(item, resolved, subtitleState, tracksLoaded, inLibraryState)
    }
    val resolvedValue = resolved.value
    // True only when there are tracks and every one of them is in the downloaded set.
    val everyTrackDownloaded = !resolvedValue.isNullOrEmpty() && resolvedValue.all { downloadedIdsState.value.contains(it.id) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 10.dp, end = 10.dp, bottom = 170.dp),
    ) {
        playlistDetailContent(
            onBack,
            item,
            subtitleState,
            everyTrackDownloaded,
            tracksLoaded,
            resolved,
            inLibraryState,
            showRemoveConfirm,
            nowPlaying,
        )
    }
    if (showRemoveConfirm.value) {
        settingsPanel("Delete \u201c${item.title}\u201d?", { showRemoveConfirm.value = false }) {
            // The sheet hides before onDeleted runs.
            Button(
                onClick = {
                    showRemoveConfirm.value = false
                    onDeleted()
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Delete", maxLines = 1, overflow = TextOverflow.Ellipsis) }
        }
    }
}


/**
 * Launches on PlaybackStore.scope and returns the Job without waiting. Non-Track entries are
 * dropped while index is passed unchanged, so index lines up only when the list holds tracks
 * alone. kind falls back to albumTitle and then to other.
 */
internal fun playTracks(
    tracks: List<*>,
    index: Int,
    albumTitle: String?,
    kind: String?,
): Job = PlaybackStore.scope.launch {
    playPlaylist(albumTitle, kind ?: albumTitle ?: "other", tracks.filterIsInstance<Track>(), index)
}

/**
 * Only continuation pages are collected; the items of start itself are not added. A null start, or
 * one without a token, returns an empty array.
 */
internal suspend fun fetchAllPlaylistItems(start: JSONObject?): JSONArray {
    val out = JSONArray()
    var token = start?.let { optNonBlankString("continuation", it) }
    var rounds = 0
    // Follow continuation tokens for at most 100 extra pages.
    while (token != null && rounds < 100) {
        rounds++
        val reply = runCatching {
            PlaybackStore.sendCommand("get_playlist_more", buildJsonObject("token" to token))
        }.getOrNull()
        val data = reply as? JSONObject ?: break
        val items = data.optJSONArray("items") ?: break
        // The loop also stops on a reply with no items array or an empty one. For example, three
        // pages of 100, 100 and 40 items, the last without a continuation, return 240 items after
        // 3 rounds.
        if (items.length() == 0) break
        for (i in 0 until items.length()) out.put(items.get(i))
        // When optNonBlankString gives null, the loop ends.
        token = optNonBlankString("continuation", data)
    }
    return out
}

/**
 * Top-level colours for code outside the object; secondaryColor here is the grey 0xFF5D6066,
 * unlike the object's member of the same name.
 */
val ColorDim = Color(0xFFF2F2F0)
val secondaryColor = Color(0xFF5D6066)
val AccentColor = Color(0xFF2D4A6B)
private val lock = object {}


@Composable
fun CircleIconButton(icon: ImageVector, size: Dp, tint: Color = ColorDim, onClick: () -> Unit) {
    // Touch target grows with the icon but never drops below 44dp.
    val target = (16.dp + size).coerceAtLeast(44.dp)
    // An icon of 22dp gets the 44dp floor, and one of 34dp gets a 50dp target; the ripple is
    // clipped to a circle.
    Box(
        modifier = Modifier.size(target).clip(CircleShape).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(size), tint = tint)
    }
}

/**
 * Import settings: a playlist-link import, then Spotify link, sync and unlink controls whose state
 * comes from SpotifySync flows.
 */
@Composable
fun ImportSection() {
    val linkedUser by SpotifySync.linkedUser.collectAsState()
    val spotifyStatus by SpotifySync.status.collectAsState()
    val syncing by SpotifySync.syncing.collectAsState()
    var profileLink by remember { mutableStateOf("") }
    var playlistLink by remember { mutableStateOf("") }
    var importStatus by remember { mutableStateOf("") }
    var importing by remember { mutableStateOf(false) }
    Text("Playlist link", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    Text(
        "Paste a YouTube Music playlist link (Share \u203a Copy link). Spotify playlist links work too.",
        color = secondaryColor,
        fontSize = 12.sp
    )
    HintTextField(playlistLink, "music.youtube.com/playlist?list=\u2026") { playlistLink = it }
    // The label reads Importing… while a run is going, but the button stays clickable.
    IconLabelRow(if (importing) "Importing\u2026" else "Import", Icons.Default.Download) {
        importing = true
        // importStatus is written by the callback, which also clears importing, and written again
        // with importPlaylist's return value when the call returns.
        PlaybackStore.scope.launch { importStatus = importPlaylist(playlistLink) { message ->
            importStatus = message
            importing = false
        } }
    }
    if (importStatus.isNotEmpty()) {
        Text(importStatus, fontSize = 12.sp)
    }
    Text("Spotify", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    // With a linked user the sync and unlink buttons show; otherwise the profile link field shows.
    // Both buttons ignore taps while syncing.
    if (linkedUser != null) {
        Text(
            "Your public Spotify playlists sync to Rewind every few hours on this phone.",
            color = secondaryColor,
            fontSize = 12.sp
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            IconLabelRow(if (syncing) "Syncing\u2026" else "Sync now", Icons.Default.Sync) {
                if (!syncing) SpotifySync.syncNow()
            }
            IconLabelRow("Unlink", Icons.Default.LinkOff) {
                if (!syncing) SpotifySync.unlink()
            }
        }
    } else {
        Text(
            "Paste your Spotify profile link (your profile \u203a \u22ef \u203a Share \u203a Copy link to profile).",
            color = secondaryColor,
            fontSize = 12.sp
        )
        HintTextField(profileLink, "open.spotify.com/user/\u2026") { profileLink = it }
        // Passes the raw field text to SpotifySync.link.
        IconLabelRow("Link Spotify", Icons.Default.Link) { SpotifySync.link(profileLink) }
    }
    if (spotifyStatus.isNotEmpty()) {
        Text(spotifyStatus, fontSize = 12.sp)
    }
    Text(
        "Liked Songs and private playlists: Import your Spotify data export (spotify.com \u203a Account \u203a Privacy).",
        color = secondaryColor,
        fontSize = 11.sp
    )
}

/**
 * Library tab with tabs 0 liked, 1 playlists, 2 downloads and 3 local files. Lists reload whenever
 * PlaybackStore.libraryRevision changes. dialog 2 opens the Mac link sheet and 3 the new-playlist
 * sheet.
 */
@Composable
fun LibraryScreen(playback: Playback, onOpen: (NavItem) -> Unit, onPlay: (Track) -> Unit) {
    val libraryVersion by PlaybackStore.libraryRevision.collectAsState()
    var liked by remember { mutableStateOf(emptyList<Track>()) }
    var downloads by remember { mutableStateOf(emptyList<Track>()) }
    val localState = remember { mutableStateOf(emptyList<Track>()) }
    var localFiles by localState
    var hasAudioPermission by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Picked audio files are copied into the app and scanned; adding shows "Adding…" meanwhile.
    val adding = remember { mutableStateOf(false) }
    // Several documents can be picked, and an empty pick does nothing. adding is set before the
    // launch and handed to importLocalFiles along with localState.
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) {
            adding.value = true
            PlaybackStore.scope.launch { importLocalFiles(context, uris, localState, adding) }
        }
    }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasAudioPermission = granted
        // A grant bumps libraryRevision, which reruns the load below so local files appear.
        if (granted) PlaybackStore.libraryRevision.value += 1
    }
    val playlistsState = remember { mutableStateOf(emptyList<MediaItem>()) }
    var playlists by playlistsState
    val tabState = remember { mutableStateOf(0) }
    var tab by tabState
    val dialogState = remember { mutableStateOf(0) }
    var dialog by dialogState
    LaunchedEffect(libraryVersion) {
        // loadLibrary gets fresh states seeded with the current lists, and the values are copied
        // back only after it returns, so partial writes never show and a cancelled run copies
        // nothing. playlistsState is passed directly.
        val lists = listOf(mutableStateOf(liked), mutableStateOf(downloads), mutableStateOf(localFiles))
        LibraryLoader().loadLibrary(lists[0], lists[1], lists[2], playlistsState)
        liked = lists[0].value
        downloads = lists[1].value
        localFiles = lists[2].value
    }
    // hasAudioPermission starts false on each new composition, so the first visit to the local
    // files tab asks again. API 33+ uses READ_MEDIA_AUDIO, older versions use READ_EXTERNAL_STORAGE.
    LaunchedEffect(tab) {
        if (tab == 3 && !hasAudioPermission) {
            permissionLauncher.launch(
                if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_AUDIO
                else Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }
    // Tab 1 also falls through to liked here, but the tab 1 branch below shows playlists instead.
    val tracks = when (tab) {
        2 -> downloads
        3 -> localFiles
        else -> liked
    }
    val title = when (tab) {
        2 -> "Downloads"
        3 -> "Local files"
        else -> "Liked songs"
    }
    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 10.dp, end = 10.dp, bottom = 170.dp)
        ) {
            // The four tabs (Liked songs, Playlists, Downloads, Local files), then New playlist and
            // Add music files.
            item { ScreenSections(tabState, 0)(this) }
            item { PlaylistLambda(filePicker, dialogState, adding, tabState)() }
            if (tab == 1) {
                item { ScreenSections(playlistsState, 1)(this) }
                item { showItemsList(playlists) { onOpen(CollectionItem(it)) } }
            } else {
                item { Text(title, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
                // An empty list shows ScreenSections with index 2 in place of rows.
                if (tracks.isEmpty()) item { ScreenSections(tabState, 2)(this) }
                // The row whose id matches the playing track is marked.
                items(tracks) { track -> TrackRow(track, track.id == playback.track?.id) { onPlay(track) } }
            }
        }
        if (dialog == 2) {
            showMacLinkScreen { dialog = 0 }
        }
        if (dialog == 3) {
            // Opened from the library without a track; closing also returns to tab 0.
            showNewPlaylistScreen(null) {
                dialog = 0
                tab = 0
            }
        }
    }
}


/**
 * Text colour for SearchField's input and cursor.
 */
val textColor = Color(0xFFF2F2F0)
val subtitleColor = Color(0xFF5D6066)

/** Global search: a query field with the matching songs / albums / artists. */
@Composable
fun SearchField(
  query: String = "",
  onQueryChange: (String) -> Unit,
) {
  // textState holds what is typed and submittedState the last sent query. Both start at query, and
  // remember ignores later changes to query. Because they start equal, a prefilled query shows no
  // suggestions.
  val textState = remember { mutableStateOf(query) }
  var text by textState
  val submittedState = remember { mutableStateOf(query) }
  var submitted by submittedState
  // Suggested query strings and media items, each replaced as a whole after every lookup.
  var suggestedQueries by remember { mutableStateOf(listOf<String>()) }
  var mediaHits by remember { mutableStateOf(listOf<MediaItem>()) }
  val focusManager = LocalFocusManager.current

  Column {
    // Search field.
    Row(
      modifier = withGradientBorder(
        Modifier.padding(horizontal = 16.dp, vertical = 10.dp).fillMaxWidth().height(42.dp),
        12f,
        0f,
      ),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Icon(
        Icons.Filled.Search,
        contentDescription = null,
        modifier = Modifier.padding(start = 12.dp, end = 8.dp).size(18.dp),
        tint = subtitleColor,
      )
      Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
        if (text.isEmpty()) {
          Text("Songs, albums, artists", color = subtitleColor, fontSize = 14.sp)
        }
        // On the keyboard's search action, submitted is set before onQueryChange, so the effect
        // below sees text equal to submitted and clears the suggestions.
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

    // Keyed on text, so each keystroke cancels a lookup still running: typing "ab" then "abc"
    // quickly drops the results for "ab".
    LaunchedEffect(text) {
      // Suggestions are dropped once the query is cleared or has been submitted.
      if (text.isEmpty() || text == submitted) {
        suggestedQueries = emptyList()
        mediaHits = emptyList()
      } else {
        // Otherwise the engine suggests queries and items for what is typed so far.
        val queries = mutableStateOf(suggestedQueries)
        val items = mutableStateOf(mediaHits)
        LibraryLoader().searchSuggestions(textState, submittedState, queries, items)
        suggestedQueries = queries.value
        mediaHits = items.value
      }
    }

    // The panel appears only when there is at least one suggestion or hit.
    if (suggestedQueries.isEmpty() && mediaHits.isEmpty()) {
      // Nothing to suggest.
    } else {
      Column(
        modifier = withGradientBorder(Modifier.padding(horizontal = 16.dp).fillMaxWidth(), 12f, 0.1f, 0.96f)
          .padding(vertical = 6.dp),
      ) {
        // Query suggestions come before media hits; suggestion rows run SearchQueryAction with 0
        // and hit rows with 1.
        for (s in suggestedQueries) {
          Row(
            modifier = Modifier.fillMaxWidth()
              // Dropping focus hides the keyboard once a suggestion is chosen. Setting submitted
              // together with text makes the effect treat the picked query as already sent, so its
              // suggestions are dropped.
              .clickable(onClick = SearchQueryAction(focusManager, s, onQueryChange, submittedState, textState, 0))
              .padding(horizontal = 12.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            Icon(Icons.Filled.Search, contentDescription = null, modifier = Modifier.size(16.dp), tint = subtitleColor)
            Spacer(Modifier.width(12.dp))
            Text(s, fontSize = 14.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
          }
        }
        for (mediaHit in mediaHits) {
          Row(
            modifier = Modifier.fillMaxWidth()
              // text goes back to the submitted query, which clears the hits on the next effect
              // run; a song plays, any other item searches for its title.
              .clickable(onClick = SearchQueryAction(focusManager, mediaHit, onQueryChange, submittedState, textState, 1))
              .padding(horizontal = 10.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            drawCover(loadThumbnail(mediaHit.art), Modifier.size(34.dp), 5)
            Column(modifier = Modifier.padding(horizontal = 10.dp)) {
              Text(mediaHit.title, fontSize = 14.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
              Text(
                mediaHit.subtitle,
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
