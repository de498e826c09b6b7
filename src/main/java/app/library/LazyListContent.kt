package app.library

import app.library.AccountScreens.showItemsList
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import app.library.AccountScreens.CaptionText
import app.library.AccountScreens.showLoadingScreen

/** The search results list of songListScreen (its compiled form is in src/unbuilt). */
class LazyListContent(
    private val songs: List<Track>,
    private val localSongs: List<Track>,
    private val query: String,
    private val header: (String) -> Unit,
    private val playlistsState: MutableState<MediaItem?>,
    private val rewindSong: Track?,
    private val viewState: PlaybackState3,
    private val footer: (MediaItem) -> Unit,
    private val countState: MutableState<List<Track>?>,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<Int>,
    private val sectionsState: MutableState<List<Section>>,
) : (LazyListScope) -> Unit {
    override operator fun invoke(lazy: LazyListScope) {
        val query = this.query
        // Item order is fixed: search field, optional top result, query item, loading item while
        // nothing is loaded, retry item, songs, more songs, then sections.
        lazy.item { SearchResults(query, header) }
        val playlists = playlistsState.value
        val songs = this.songs
        val viewState = this.viewState
        val footer = this.footer
        // The top result header and row appear only while the current item is non-null.
        if (playlists != null) {
            lazy.item { SearchHeaderItem("Top result", 0)() }
            val row = rewindSong
            lazy.item { TrackItem(row, viewState, songs, playlists, footer) }
        }
        lazy.item { SearchHeaderItem(query, 1)() }
        val countState = this.countState
        if (countState.value == null) {
            lazy.item { showLoadingScreen() }
        }
        if (loadingState.value) {
            // A tap empties the list and bumps errorState, which songListScreen keys its reload on.
            lazy.item {
                CaptionText("Couldn't load the songs. Tap to retry.") {
                    countState.value = null
                    errorState.value = errorState.value + 1
                }
            }
        }
        // The song and local lists share a lambda key and differ only by the last
        // ListItemComposable argument.
        lazy.items(songs.size) { ListItemComposable(songs, viewState, songs, 0)(this, it) }
        val localSongs = this.localSongs
        if (localSongs.isNotEmpty()) {
            lazy.item { SearchHeaderItem("More like this", 0)() }
            lazy.items(localSongs.size) { ListItemComposable(localSongs, viewState, localSongs, 1)(this, it) }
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
            lazy.item { showItemsList(item.items.filterIsInstance<MediaItem>(), footer) }
        }
    }
}
