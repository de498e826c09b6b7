package app.library

import kotlinx.coroutines.launch

// Starts these suspend actions on the store's scope, for the Java callers.

fun launch(action: PlaybackCommandAction) = PlaybackStore.scope.launch { action() }

fun launch(download: SongDownloadContinuation) = PlaybackStore.scope.launch { download.downloadSongs() }
