package app.library

import app.library.AccountScreens.showItemsList
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import app.library.AccountScreens.CaptionText
import app.library.AccountScreens.showLoadingScreen

/** The search results list of searchResultsScreen. */
class LazyListContent(
    private val songs: List<Track>,
    private val moreSongs: List<Track>,
    private val query: String,
    private val onSearch: (String) -> Unit,
    private val topResultState: MutableState<MediaItem?>,
    private val topTrack: Track?,
    private val viewState: Playback,
    private val onOpen: (MediaItem) -> Unit,
    private val tracksState: MutableState<List<Track>?>,
    private val failedState: MutableState<Boolean>,
    private val reloadCount: MutableState<Int>,
    private val sectionsState: MutableState<List<Section>>,
) : (LazyListScope) -> Unit {
    override operator fun invoke(lazy: LazyListScope) {
        val query = this.query
        // Item order is fixed: search field, optional top result, query item, loading item while
        // nothing is loaded, retry item, songs, more songs, then sections.
        lazy.item { SearchField(query, onSearch) }
        val topResult = topResultState.value
        val songs = this.songs
        val viewState = this.viewState
        val onOpen = this.onOpen
        // The top result heading and row appear only while the current item is non-null.
        if (topResult != null) {
            lazy.item { SearchHeaderItem("Top result", 0)() }
            val row = topTrack
            lazy.item { TrackItem(row, viewState, songs, topResult, onOpen) }
        }
        lazy.item { SearchHeaderItem(query, 1)() }
        val tracksState = this.tracksState
        if (tracksState.value == null) {
            lazy.item { showLoadingScreen() }
        }
        if (failedState.value) {
            // A tap empties the list and bumps reloadCount, which searchResultsScreen keys its reload on.
            lazy.item {
                CaptionText("Couldn't load the songs. Tap to retry.") {
                    tracksState.value = null
                    reloadCount.value = reloadCount.value + 1
                }
            }
        }
        // The song and more-songs lists share a lambda key and differ only by the last
        // ListItemComposable argument.
        lazy.items(songs.size) { ListItemComposable(songs, viewState, songs, 0)(this, it) }
        val moreSongs = this.moreSongs
        if (moreSongs.isNotEmpty()) {
            lazy.item { SearchHeaderItem("More like this", 0)() }
            lazy.items(moreSongs.size) { ListItemComposable(moreSongs, viewState, moreSongs, 1)(this, it) }
        }
        // Sections with no items are dropped, so no title is emitted without songs under it.
        val filtered = ArrayList<Section>()
        for (item in sectionsState.value) {
            if (item.items.isNotEmpty()) {
                filtered.add(item)
            }
        }
        // Each section emits two items, a title and then its songs.
        for (item in filtered) {
            lazy.item { SearchHeaderItem(item.title, 0)() }
            lazy.item { showItemsList(item.items.filterIsInstance<MediaItem>(), onOpen) }
        }
    }
}
