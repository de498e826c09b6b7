package app.library

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Button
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

@Composable
fun SignInScreen() {
    val session = SessionManager.account.collectAsState()
    val confirmSignOut = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(rememberBitmap(session.value?.avatar), Modifier.size(40.dp), 20)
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
    if (confirmSignOut.value) {
        settingsScaffold("Sign out?", { confirmSignOut.value = false }) {
            Button(
                onClick = {
                    confirmSignOut.value = false
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Sign out from this device", maxLines = 1, overflow = TextOverflow.Ellipsis) }
            Button(
                onClick = {
                    confirmSignOut.value = false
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
    // A null session counts as not owner, so the Users row is hidden.
    if (session.value?.owner == true) {
        IconLabelRow("Users", Icons.Filled.People) {}
    }
}

fun Modifier.withGradientBorder(
    radius: Dp,
    fillAlpha: Float = 0.07f,
    shadeAlpha: Float = 0f,
): Modifier {
    val shape = RoundedCornerShape(radius)
    // Clip comes first so both fills and the border follow the rounded shape. The shade is drawn
    // under the white fill, and with the default shadeAlpha of 0 it is invisible.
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

@Composable
fun AddToPlaylistDialog(track: Track, onDismiss: () -> Unit) {
    var myPlaylists by remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    var showCreateNew by remember { mutableStateOf(false) }

    // Runs once per entry into composition. The list stays empty until the fetch returns, so only
    // "New playlist" shows at first.
    LaunchedEffect(Unit) { myPlaylists = fetchMyPlaylists() }

    // Once set, nothing here resets it, so the playlist list is not shown again while this dialog
    // stays open.
    if (showCreateNew) {
        showNewPlaylistScreen(track, onDismiss)
    } else {
        settingsScaffold("Add to playlist", onDismiss) {
            SectionLabel("New playlist", false) { showCreateNew = true }
            myPlaylists.forEach { p ->
                SectionLabel(p.title, false) { onDismiss() }
            }
        }
    }
}

@Composable
fun TrackList(tracks: List<Track>, onAddToPlaylist: (Track) -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        val items = tracks
        // Items are passed by index, and the same element is handed to onAddToPlaylist.
        items(items.size) { idx ->
            TrackRow(items[idx]) { onAddToPlaylist(items[idx]) }
        }
    }
}

internal val ColorChipSelected = Color(0xFFF2F2F0)

internal val ColorDim = Color(0xFF9A9CA1)

@Composable
fun SectionLabel(text: String, selected: Boolean, label: () -> Unit) {
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) ColorChipSelected else Color.White.copy(alpha = 0.07f))
            .clickable(onClick = label)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        color = if (selected) Color(0xFF111111) else ColorDim,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
    )
}

internal fun openItem(
    item: MediaItem,
    onOpen: (Destination) -> Unit,
) {
    // A playable item starts playback at once as a one-track list at index 0. Only non-track items
    // navigate, and only kind "artist" goes to the artist view.
    val track = item.toTrack()
    if (track != null) {
        launchFetch(listOf(track), 0, item.title, "other")
        return
    }
    if (item.kind == "artist") {
        onOpen(ArtistItem(item.title))
        return
    }
    onOpen(CollectionItem(item))
}

@Composable
fun PlaylistItemRow(
    item: MediaItem,
    actions: PlaylistActions,
    onBack: () -> Unit,
    onDeleted: () -> Unit,
) {
    val resolved = remember { mutableStateOf<List<Track>?>(null) }
    val loading = remember { mutableStateOf(false) }
    val showRemoveConfirm = remember { mutableStateOf(false) }
    val pending = PlaybackStoreImpl.pending.collectAsState()
    val saved = remember { mutableStateOf(item.saved) }
    val busy = remember { mutableStateOf(false) }
    // Reloads whenever the item's videoId changes; the loader fills resolved, saved, busy and
    // loading.
    LaunchedEffect(item.videoId) {
        loadPlaylistTracks(item, resolved, saved, busy, loading)
    }
    // Read into a local so the null check below applies to one value.
    val resolvedValue = resolved.value
    // True only when there are tracks and every one of them is in the pending set.
    val allPending = !resolvedValue.isNullOrEmpty() && resolvedValue.all { pending.value.contains(it.id) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 10.dp, end = 10.dp, bottom = 170.dp),
    ) {
        playlistDetailContent(
            onBack,
            item,
            saved,
            allPending,
            busy,
            resolved,
            loading,
            showRemoveConfirm,
            actions,
        )
    }
    // The dialog is closed before onDeleted runs, so a caller that navigates away leaves no dialog
    // open.
    if (showRemoveConfirm.value) {
        settingsScaffold("Delete \u201c${item.title}\u201d?", { showRemoveConfirm.value = false }) {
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

internal val subtitleColor = Color(0xFF5D6066)

internal fun launchFetch(
    tracks: List<Track>,
    index: Int,
    albumTitle: String?,
    kind: String,
): Job = PlaybackStoreImpl.scope.launch {
    playTracks(kind, albumTitle, tracks, index)
}

/**
 * Collects only the pages after start: items inside start itself are not copied. Returns an empty
 * array when start is null or has no non-blank continuation token.
 */
internal suspend fun fetchAllPlaylistItems(start: JSONObject?): JSONArray {
    val out = JSONArray()
    var token = start?.let { optNonBlankString("continuation", it) }
    var rounds = 0
    // Follow continuation tokens for at most 100 extra pages.
    while (token != null && rounds < 100) {
        rounds++
        val cmd = runCatching {
            PlaybackStoreImpl.sendCommand("get_playlist_more", buildJsonObject("token" to token))
        }.getOrNull()
        val data = cmd as? JSONObject ?: break
        val items = data.optJSONArray("items") ?: break
        // An empty page ends the walk even if it carries a token, so pages with no items are never
        // followed.
        if (items.length() == 0) break
        for (i in 0 until items.length()) out.put(items.get(i))
        // A missing or blank token becomes null, which ends the loop on the next check.
        token = optNonBlankString("continuation", data)
    }
    return out
}
