/*
 * Builds the shell's tab screens in Compose, plus the small engine helpers those screens call.
 * HomeTab keeps its loaded data in remembered states that LaunchedEffect blocks fill. The home
 * feed reloads when the chosen chip params or the retry count changes. The user's playlists reload
 * when PlaybackStore.libraryRevision moves, and quick picks, moods and mixes reload on each retry.
 * Taps go to the navigation callbacks passed in or to playTracks. The suspend helpers send
 * commands through PlaybackStore and turn a failed call into a null reply or an empty list instead
 * of throwing.
 */
package app.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.library.PlaybackController.showTitleAndSubtitle
import app.library.PlaybackController.loadThumbnail
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.filled.Link
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import org.json.JSONArray
import org.json.JSONObject
import kotlinx.coroutines.launch

/** A home filter chip: its title and the params get_home takes for it. */
data class ChipItem(val title: String, val params: String)

/** The Home tab: search, the home chips and sections, the user's playlists, quick picks, moods and mixes. */
@Composable
fun HomeTab(onOpen: (NavItem) -> Unit, onSearch: (NavItem) -> Unit) {
    /**
     * Stays null until the first home load stores a feed; a null feed shows no sections below.
     */
    val home = remember { mutableStateOf<List<Section>?>(null) }
    val failed = remember { mutableStateOf(false) }
    /**
     * Null until a chip is chosen; any change to it reruns the home load with the new value.
     */
    val params = remember { mutableStateOf<String?>(null) }
    val chips = remember { mutableStateOf<List<ChipItem>>(emptyList()) }
    /**
     * Bumping retries restarts the home load and the quick picks, moods and mixes load, because it
     * keys both effects.
     */
    val retries = remember { mutableStateOf(0) }
    /**
     * Each pair is a playlist's id and name, in that order, as the destructuring in the row below
     * takes them.
     */
    val playlists = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    val moods = remember { mutableStateOf<List<Pair<String, List<Pair<String, Color>>>>>(emptyList()) }
    val quickPicks = remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    val mixes = remember { mutableStateOf<List<Track>>(emptyList()) }
    val libraryVersion by PlaybackStore.libraryRevision.collectAsState()
    /**
     * Keyed on params and retries: a change to either cancels the running load and starts a new
     * one in this effect's scope.
     */
    LaunchedEffect(params.value, retries.value) { HomeContentCoroutine.loadHome(home, failed, params, chips)(this) }
    /**
     * Reruns whenever the library revision moves, for example after addToPlaylist or a finished
     * download increments it.
     */
    LaunchedEffect(libraryVersion) { loadPlaylists(playlists) }
    /**
     * The three loads run one after another in one coroutine, so a slow quick-picks load delays
     * moods and mixes.
     */
    LaunchedEffect(retries.value) {
        loadQuickPicks(quickPicks)
        loadMoods(moods)
        loadMixes(mixes)
    }
    // Read here, not in the list's builder, so the list's items change only when Home recomposes.
    val chipItems = chips.value
    val failedNow = failed.value
    val picks = quickPicks.value
    val userLists = playlists.value
    /**
     * Sections with no items are dropped, and a null feed yields no sections at all.
     */
    val sections = home.value.orEmpty().filter { it.items.isNotEmpty() }
    val moodRows = moods.value
    /**
     * Each mix becomes a playlist Item whose id is the raw JSON's mixId, or the track's own id
     * when mixId is absent.
     */
    val mixItems = mixes.value.map { Item("playlist", it.raw.optString("mixId", it.id), it.title, it.artist, it.thumbnail, it.raw) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 170.dp)) {
        item { showTitleAndSubtitle("Home") }
        item { SearchField("") { onSearch(SearchQuery(it)) } }
        item {
            LazyRow(contentPadding = PaddingValues(horizontal = 10.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                item { ScreenSections(params, 3)(this) }
                // A chip shows as selected only when its params equal the current choice; while
                // params is null none is selected, since every ChipItem carries a non-null params.
                items(chipItems) { chip -> SectionLabel(chip.title, params.value == chip.params, TwoStateAction(1, chip, params)) }
            }
        }
        // The retry row appears only while the last home load is marked failed.
        if (failedNow) item { ScreenSections(retries, 7)(this) }
        if (picks.isNotEmpty()) item {
            Text("Quick picks", Modifier.padding(start = 16.dp, top = 14.dp, bottom = 8.dp), fontSize = 17.sp)
            // The picks block is capped at 360 dp tall inside the scrolling column.
            Box(Modifier.heightIn(max = 360.dp)) { ScreenSections(quickPicks, 8)(this) }
        }
        if (userLists.isNotEmpty()) item {
            LazyRow(contentPadding = PaddingValues(horizontal = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A tapped playlist opens as a collection built only from its id and name, with an
                // empty subtitle, no art and an empty JSON payload.
                items(userLists) { (id, name) -> SectionLabel(name, false) { onOpen(CollectionItem(Item("playlist", id, name, "", null, JSONObject()))) } }
            }
        }
        items(sections) { section ->
            val items = section.items.map { it as? MediaItem ?: (it as Track).let { t -> Item("song", t.id, t.title, t.artist, t.thumbnail, t.raw) } }
            homeRow(section.title) { items(items.size) { index -> ItemContent(items, { openItem(it as MediaItem, onOpen) }, 0)(this, index) } }
        }
        // Mood entries are (label, color) pairs. A tap searches for the value ItemContent hands
        // back, cast to String.
        items(moodRows) { (title, entries) ->
            homeRow(title) { items(entries.size) { index -> ItemContent(entries, { onSearch(SearchQuery(it as String)) }, 1)(this, index) } }
        }
        if (mixItems.isNotEmpty()) item {
            homeRow("Mixes") { items(mixItems.size) { index -> ItemContent(mixItems, { openItem(it as MediaItem, onOpen) }, 3)(this, index) } }
        }
    }
}

/** A titled row that scrolls sideways. */
@Composable
private fun homeRow(title: String, content: LazyListScope.() -> Unit) {
    Text(title, Modifier.padding(start = 16.dp, top = 14.dp, bottom = 8.dp), fontSize = 17.sp)
    // The 16 dp horizontal padding lines the first tile up with the title's start padding.
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), content = content)
}

/** The Library tab: liked songs, downloads, local files and the playlists. */
@Composable
fun LibraryTab(onOpen: (NavItem) -> Unit) {
    val playback by PlaybackStore.playbackState.collectAsState()
    // Whatever the library screen passes in plays as a one-track queue at index 0, labelled "Liked
    // songs" with source "liked".
    LibraryScreen(playback, onOpen) { track -> playTracks(listOf(track), 0, "Liked songs", "liked") }
}

/** The Queue tab: what plays now and what comes next. */
@Composable
fun QueueTab(state: Playback, onOpen: (NavItem) -> Unit) {
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        // The subtitle is null when no track is playing.
        showTitleAndSubtitle("Queue", state.track?.let { "${it.title} · ${it.artist}" }, 0.dp)
        PlaybackController.showQueue(state)
    }
}

/** A playlist, album or podcast opened from a list. */
@Composable
fun CollectionScreen(item: MediaItem, state: Playback, onBack: () -> Unit, onHome: () -> Unit) =
    PlaylistScreen(item, state, onBack) {
        // The task starts on the store's scope before onHome runs, so navigation does not wait for
        // it.
        PlaybackStore.scope.launch { SuspendTask(item, 1)(null) }
        onHome()
    }


/** The song's lyrics from the engine: null while they load, empty when there are none. */
suspend fun loadLyrics(track: Track?, lyrics: MutableState<List<LyricLine>?>, synced: MutableState<Boolean>) {
    // Clearing first puts the screen in its loading state for the new track before the reply
    // arrives.
    lyrics.value = null
    // A null track, a failed command or a reply that is not a JSONObject all leave reply null.
    val reply = track?.let { runCatching { PlaybackStore.sendCommand("get_lyrics", jsonObjectOf("videoId" to it.id)) as? JSONObject }.getOrNull() }
    // synced is false unless the reply explicitly says true.
    synced.value = reply?.optBoolean("synced") == true
    // A line without an "ms" field gets -1.
    lyrics.value = reply?.optJSONArray("lines").toObjectList().map { Line(it.optLong("ms", -1), it.optString("text")) }
}

/** Scrolls the lyrics so the active line sits a third of the way down. */
suspend fun scrollToLine(index: Int, listState: LazyListState, viewportHeight: MutableState<Int>) {
    if (index >= 0) listState.animateScrollToItem(index, -viewportHeight.value / 3)
}


/** Shares the song's title and artist. */
fun shareTrack(track: Track?) {
    // Without an app context nothing is shared.
    val context = PlaybackStore.appContext ?: return
    if (track == null) return
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "${track.title} · ${track.artist}")
    // The chooser is started from an application context rather than an activity, which Android
    // allows only with the new-task flag.
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** The settings cards. */
object SettingsSections {
    val updateSection: @Composable ColumnScope.() -> Unit = { PlaybackController.updateStatusCard() }
    val accountSection: @Composable ColumnScope.() -> Unit = { AccountSection() }
    val importSection: @Composable ColumnScope.() -> Unit = { ImportSection() }
    /**
     * The linking flag lives in the card's own remembered state, so it starts false each time the
     * card enters composition.
     */
    val dataSection: @Composable ColumnScope.() -> Unit = {
        val linking = remember { mutableStateOf(false) }
        AccountScreens.IconLabelRow("Link to your Mac", Icons.Filled.Link) { linking.value = true }
        if (linking.value) AccountScreens.showMacLinkScreen { linking.value = false }
    }
}

/** A quick pick: the song's art and title; a tap plays the picks from it. */
@Composable
fun DiscoverySquareRow(track: Track, queue: List<Track>, section: Section) {
    // queue.indexOf gives the first matching position, or -1 when the track is not in the queue,
    // and that value goes to playTracks unchanged.
    Column(Modifier.width(84.dp).padding(4.dp).clickable { playTracks(queue, queue.indexOf(track), section.title, "other") }) {
        drawCover(loadThumbnail(track.thumbnail), Modifier.size(76.dp), 8)
        Text(track.title, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Moves playback to position (seconds). */
fun Playback.seekTo(position: Double) { PlaybackController.launchEngineCommand("seek", jsonObjectOf("position" to position)) }

/** The user's library playlists, for the add-to-playlist sheet. */
suspend fun fetchMyPlaylists(): List<MediaItem> =
    runCatching { (PlaybackStore.sendCommandWithoutArgs("lib_playlists") as? JSONArray).toObjectList() }.getOrDefault(emptyList())
        .mapNotNull { entry -> optNonBlankString("id", entry)?.let { Item("playlist", it, entry.optString("name"), "${entry.optInt("count")} songs", optNonBlankString("thumbnail", entry), entry) } }

/** Starts Google sign-in from the sign-in screen (BackgroundTask kind 3, through ActionDispatcher). */
fun signInWithGoogle(activity: android.app.Activity) { ActionDispatcher(4, activity).invoke() }
