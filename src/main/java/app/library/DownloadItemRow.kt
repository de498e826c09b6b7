package app.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.library.AccountScreens.IconLabelRow
import app.library.PlaybackController.loadThumbnail
import kotlinx.coroutines.launch

/**
 * Header of a list page: back icon, artwork, title, subtitle and the action buttons.
 */
@Composable
fun LazyItemScope.DownloadItemRow(
    onBack: () -> Unit,
    item: LibraryItem,
    subtitleState: MutableState<String>,
    isDownloaded: Boolean,
    tracksState: MutableState<List<Track>?>,
    loadedState: MutableState<Boolean>,
    deletableState: MutableState<Boolean>,
    removeState: MutableState<Boolean>,
) {
    // Back icon
    Box(Modifier.fillMaxWidth()) {
        CircleIconButton(Icons.Filled.ArrowBack, 24.dp, ColorDim, onBack)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        drawCover(loadThumbnail(item.art), Modifier.size(220.dp), 14)
        Text(
            text = item.title,
            modifier = Modifier.padding(top = 16.dp),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
        )
        // The subtitle comes from state rather than from item, so it can change while the item
        // stays the same.
        Text(
            text = subtitleState.value,
            color = subtitleColor,
            fontSize = 14.sp,
            maxLines = 1,
        )

        // Buttons row
        Row(
            modifier = Modifier.padding(top = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // tracksState is read when the button is clicked, not when the row is composed.
            IconLabelRow(
                label = "Play",
                icon = Icons.Filled.PlayArrow,
                onClick = { playItems(tracksState.value, loadedState, item) },
            )
            // isDownloaded is a plain value, so this button only swaps when the caller recomposes
            // with a new flag.
            if (isDownloaded) {
                IconLabelRow(
                    label = "Remove download",
                    icon = Icons.Filled.DownloadDone,
                    onClick = { removeDownloads(tracksState.value) },
                )
            } else {
                // Download also gets subtitleState, the same state shown under the title.
                IconLabelRow(
                    label = "Download",
                    icon = Icons.Filled.Download,
                    onClick = { downloadItem(tracksState.value, loadedState, item, subtitleState) },
                )
            }
            // Reading deletableState here makes the row recompose when it changes, so Delete
            // appears or disappears without a new item.
            if (deletableState.value) {
                // Delete only raises removeState, which asks before the playlist is deleted; Remove
                // download removes the downloads at once.
                IconLabelRow(
                    label = "Delete",
                    icon = Icons.Filled.Delete,
                    onClick = { confirmDelete(removeState) },
                )
            }
        }
    }
}

// Plays the loaded tracks from the first; while they are still loading it
// only says so, and an empty list does nothing.
private fun playItems(tracks: List<Track>?, loaded: MutableState<Boolean>, item: LibraryItem) {
    if (!loaded.value) {
        PlaybackStore.errorMessage.value = "Still loading the songs\u2026"
    } else if (!tracks.isNullOrEmpty()) {
        playTracks(tracks, 0, item.title, item.kind)
    }
}

// Downloads the loaded tracks as one collection named after the item, with the page's subtitle.
private fun downloadItem(tracks: List<Track>?, loaded: MutableState<Boolean>, item: LibraryItem, subtitle: MutableState<String>) {
    if (!loaded.value) {
        PlaybackStore.errorMessage.value = "Still loading the songs\u2026"
    } else if (!tracks.isNullOrEmpty()) {
        PlaybackStore.scope.launch {
            SongDownloadContinuation(tracks, item.id, item.title, subtitle.value, item.art.orEmpty()).downloadSongs()
        }
    }
}

// Removes the download of every track on the page (downloads_remove_song each).
private fun removeDownloads(tracks: List<Track>?) {
    if (tracks.isNullOrEmpty()) return
    PlaybackStore.scope.launch { tracks.forEach { PlaybackCommandAction(0, it.id)() } }
}

// Raises the flag that shows the confirmation before a delete.
private fun confirmDelete(confirm: MutableState<Boolean>) {
    confirm.value = true
}
