package app.library

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.IOException

val ColorDim = Color(0xFFF2F2F0)
val secondaryColor = Color(0xFF5D6066)
val AccentColor = Color(0xFF2D4A6B)
private val lock = object {}

@Composable
fun DiscoverScreen(onPlay: (Track) -> Unit, onMore: (Track) -> Unit) {
    var results by remember { mutableStateOf(emptyList<Track>()) }
    var query by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var related by remember { mutableStateOf(emptyList<Track>()) }
    var recent by remember { mutableStateOf(emptyList<Track>()) }
    val libraryVersion by AppState.libraryVersion.collectAsState()
    // Reloads recent tracks each time the library version changes.
    LaunchedEffect(libraryVersion) { recent = loadRecent() }
    // Null when nothing is playing; only a change of id re-runs the related load, not other
    // playback updates.
    val currentId = AppState.playback.collectAsState().value.track?.id
    // Suggestions follow the track that is playing now.
    LaunchedEffect(currentId) { related = loadRelated() }
    var searching by remember { mutableStateOf(false) }
    var retry by remember { mutableStateOf(0) }
    // Re-runs whenever the query changes or retry is bumped, cancelling any search still in
    // flight; a null query is passed to searchTracks as is.
    LaunchedEffect(query, retry) {
        // Clear the old error first, so a retry that succeeds leaves no stale message.
        error = null
        searching = true
        try {
            results = searchTracks(query)
        } catch (e: IOException) {
            error = e.message
        } finally {
            searching = false
        }
    }
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 170.dp)) {
        item {
            // An emptied field maps back to null, which brings back the suggestions instead of
            // searching for "".
            LabeledRow(query.orEmpty(), "Search") { query = it.ifEmpty { null } }
        }
        if (searching) {
            item { Text("Searching\u2026", color = secondaryColor, fontSize = 12.sp) }
        }
        error?.let { message ->
            item { Text(message, fontSize = 12.sp, modifier = Modifier.clickable { retry++ }) }
        }
        // With no query, related tracks come first and then recent ones. Old results are kept but
        // hidden until a query is set again.
        val shown = if (query == null) related + recent else results
        items(shown) { track ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(track.title, modifier = Modifier.weight(1f).clickable { onPlay(track) })
                CircleIconButton(Icons.Default.MoreVert, 20.dp, onClick = { onMore(track) })
            }
        }
    }
}

@Composable
fun CircleIconButton(icon: ImageVector, size: Dp, tint: Color = ColorDim, onClick: () -> Unit) {
    // Touch target grows with the icon but never drops below 44dp.
    val target = (16.dp + size).coerceAtLeast(44.dp)
    // With size 20dp the target is 36dp raised to 44dp; with 32dp it is 48dp.
    Box(
        modifier = Modifier.size(target).clip(CircleShape).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // No content description, so screen readers get no label for these buttons.
        Icon(icon, contentDescription = null, modifier = Modifier.size(size), tint = tint)
    }
}

@Composable
fun LinkEntryField() {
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
    LabeledRow(playlistLink, "music.youtube.com/playlist?list=\u2026") { playlistLink = it }
    // importing is cleared only when importPlaylist calls back with a message.
    IconLabelRow(if (importing) "Importing\u2026" else "Import", Icons.Default.Download) {
        importing = true
        importPlaylist(playlistLink) { message ->
            importStatus = message
            importing = false
        }
    }
    if (importStatus.isNotEmpty()) {
        Text(importStatus, fontSize = 12.sp)
    }
    Text("Spotify", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    if (linkedUser != null) {
        Text(
            "Your public Spotify playlists sync to Rewind every few hours on this phone.",
            color = secondaryColor,
            fontSize = 12.sp
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            IconLabelRow(if (syncing) "Syncing\u2026" else "Sync now", Icons.Default.Sync) {
                // Both actions are ignored while a sync runs, so unlinking cannot overlap a sync.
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
        LabeledRow(profileLink, "open.spotify.com/user/\u2026") { profileLink = it }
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

@Composable
fun LibraryScreen(playback: PlaybackState, onPlay: (Track) -> Unit) {
    val libraryVersion by AppState.libraryVersion.collectAsState()
    var liked by remember { mutableStateOf(emptyList<Track>()) }
    var downloads by remember { mutableStateOf(emptyList<Track>()) }
    var localFiles by remember { mutableStateOf(emptyList<Track>()) }
    var hasAudioPermission by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // A fresh scan runs only when the permission is granted; on denial the cached list stays.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasAudioPermission = granted
        if (granted) localFiles = loadLocalFiles(context)
    }
    var playlists by remember { mutableStateOf(emptyList<Playlist>()) }
    var tab by remember { mutableStateOf(0) }
    // 0 means no dialog, 2 the link screen, 3 the new playlist screen.
    var dialog by remember { mutableStateOf(0) }
    // Every library version change reloads all four lists. Local files come from the cache here,
    // not from a fresh scan.
    LaunchedEffect(libraryVersion) {
        liked = loadLiked()
        downloads = loadDownloads()
        localFiles = loadCachedLocalFiles()
        playlists = loadPlaylists()
    }
    // Tab values are 0, 2 and 3; any other value falls back to liked songs.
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
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconLabelRow("Liked songs", Icons.Default.Favorite) { tab = 0 }
                    IconLabelRow("Downloads", Icons.Default.Download) { tab = 2 }
                    IconLabelRow("Local files", Icons.Default.Folder) {
                        tab = 3
                        // hasAudioPermission starts false on each new composition, so the first
                        // tap on this tab asks again. API 33+ uses READ_MEDIA_AUDIO, older
                        // versions use READ_EXTERNAL_STORAGE.
                        if (!hasAudioPermission) {
                            permissionLauncher.launch(
                                if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_AUDIO
                                else Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        }
                    }
                    CircleIconButton(Icons.Default.Add, 22.dp, onClick = { dialog = 3 })
                    CircleIconButton(Icons.Default.Link, 22.dp, onClick = { dialog = 2 })
                }
            }
            items(playlists) { playlist ->
                Text(playlist.name, fontSize = 15.sp)
            }
            item { Text(title, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
            items(tracks) { track ->
                Text(
                    track.title,
                    color = if (track.id == playback.track?.id) AccentColor else Color.Unspecified,
                    modifier = Modifier.clickable { onPlay(track) }
                )
            }
        }
        if (dialog == 2) {
            showMacLinkScreen { dialog = 0 }
        }
        if (dialog == 3) {
            // Closing the new playlist screen also returns to the liked songs tab.
            showNewPlaylistScreen(null) {
                dialog = 0
                tab = 0
            }
        }
    }
}
