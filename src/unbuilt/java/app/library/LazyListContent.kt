/*
 * Fills a lazy list for the search results, reading the playlists, tracks, loading and sections
 * states once per call to decide which items to add. Each item wraps a content object, built from
 * the constructor values, in composableLambdaInstance with a fixed key. So a later change to those
 * states shows only when invoke runs again.
 */
package app.library

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance

class LazyListContent(
    private val songs: List<Track>,
    private val moreSongs: List<Track>,
    private val query: String,
    private val header: (String) -> Unit,
    private val playlistsState: MutableState<ChipItem?>,
    private val topTrack: Track,
    private val viewState: PlaybackState3,
    private val onOpen: (Track) -> Unit,
    private val tracksState: MutableState<List<Any>?>,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<Boolean>,
    private val sectionsState: MutableState<List<Section>>,
) : (LazyListScope) -> Unit {
    override operator fun invoke(lazy: LazyListScope) {
        val query = this.query
        // Item order is fixed: search header, optional playlists, query item, optional empty-count
        // item, loading item, songs, more songs, then sections.
        lazy.item(content = composableLambdaInstance(1382256769, true, SearchHeaderItem(3, query, header)))
        val playlists = playlistsState.value
        val songs = this.songs
        val viewState = this.viewState
        val onOpen = this.onOpen
        // The playlists state gates both a shared header lambda and the top-track row. While it is
        // null neither is added, and topTrack goes unused.
        if (playlists != null) {
            lazy.item(content = AccountScreens.lambda0)
            val row = ListItemContent2(topTrack, viewState, songs, playlists, onOpen)
            lazy.item(content = composableLambdaInstance(-1595886004, true, row))
        }
        lazy.item(content = composableLambdaInstance(1994740536, true, QueryItem(query, 1)))
        val tracksState = this.tracksState
        // The lambda1 item is added only while tracksState holds null, so an empty list does not
        // get it.
        if (tracksState.value == null) {
            lazy.item(content = AccountScreens.lambda1)
        }
        // This check is independent of the tracksState check above, so both the lambda1 item and
        // LoadingItem can appear in the same pass.
        if (loadingState.value) {
            lazy.item(content = composableLambdaInstance(1337644883, true, LoadingItem(tracksState, errorState, 1)))
        }
        // The song and more-songs lists share a lambda key and differ only by the last
        // ListItemComposable argument. ListItemGetter kinds 9 and 10 keep their item keys apart.
        lazy.items(
            songs.size,
            ListItemGetter(9, songs),
            itemContent = composableLambdaInstance(-1091073711, true, ListItemComposable(songs, viewState, songs, 0))
        )
        val moreSongs = this.moreSongs
        if (moreSongs.isNotEmpty()) {
            lazy.item(content = AccountScreens.AppRoot)
            lazy.items(
                moreSongs.size,
                ListItemGetter(10, moreSongs),
                itemContent = composableLambdaInstance(-1091073711, true, ListItemComposable(moreSongs, viewState, moreSongs, 1))
            )
        }
        // Sections with no items get neither a header nor a songs item. For example, three
        // sections with one empty add four items.
        val filtered = ArrayList<Section>()
        for (item in sectionsState.value) {
            if (item.items.isNotEmpty()) {
                filtered.add(item)
            }
        }
        for (item in filtered) {
            // Every section reuses the same two lambda keys, and the items carry no item key here,
            // so the list tells them apart by position.
            lazy.item(content = composableLambdaInstance(-1932351217, true, TrackItem(item, 1)))
            lazy.item(content = composableLambdaInstance(1030062534, true, SectionSongsItem(item, onOpen, 1)))
        }
    }
}
