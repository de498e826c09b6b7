/*
 * Draws one of three Compose pieces, chosen by kind, which each public constructor fixes. Kind 0
 * shows NowPlayingScreen for the current Playback, kind 1 shows the add-to-playlist panel, and any
 * other kind shows a horizontally scrolling row with a new-playlist chip and an add-music-files
 * chip. The constructors pack their arguments into the shared target, extra, firstState and
 * secondState fields, and invoke casts them back for its branch. So a field only has meaning
 * together with kind. Click handlers are made through remember and read their states at tap time,
 * not at composition.
 */
package app.library

import app.library.AccountScreens.NowPlayingScreen
import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.library.AccountScreens.IconLabelRow

/**
 * The only constructor that takes kind directly is private, so kind is only ever 0, 1 or 2. The
 * casts in invoke then match the types the matching public constructor stored.
 */
class PlaylistLambda private constructor(
    private val kind: Int,
    private val target: Any?,
    private val extra: Any?,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
) {

    /**
     * Kind 1 is the panel for adding a track to a playlist. visible becomes firstState and
     * playlists (the library playlists, List<MediaItem>) becomes secondState.
     */
    constructor(
        track: Track,
        onDismiss: () -> Unit,
        visible: MutableState<*>,
        playlists: MutableState<*>,
    ) : this(1, track, onDismiss, visible, playlists)

    /**
     * Kind 0: target is the artwork, extra is the tint, firstState is the playback state (read as
     * Playback), and secondState is the state handed to StateAction.
     */
    constructor(
        artwork: Bitmap,
        playback: MutableState<*>,
        tint: State<Color>,
        actionState: MutableState<*>,
    ) : this(0, artwork, tint, playback, actionState)

    /**
     * Kind 2 stores its arguments out of order: picked goes to extra, creating to firstState and
     * adding to secondState, which invoke reads as a Boolean.
     */
    constructor(
        launcher: ManagedActivityResultLauncher<*, *>,
        creating: MutableState<*>,
        adding: MutableState<*>,
        picked: MutableState<*>,
    ) : this(2, launcher, picked, creating, adding)

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                val artwork = target as Bitmap
                val tint = extra as State<Color>
                val state = firstState.value as Playback
                val color = tint.value
                // This is remembered without keys, so the first StateAction built here stays in
                // use even if a later instance at this spot holds another secondState.
                val onClick = remember { StateAction(secondState, 26) }
                NowPlayingScreen(state, artwork, color, onClick)
            }
            1 -> {
                val track = target as Track
                val onDismiss = extra as () -> Unit
                Text(track.title, color = subtitleColor, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                // Each tap flips the Boolean in firstState, the visible state, for example from
                // false to true. Like the action in kind 0, it is remembered without keys.
                val onCreate = remember { { (firstState as MutableState<Boolean>).value = !(firstState.value as Boolean) } }
                val rowModifier = Modifier.fillMaxWidth(1.0f).clip(RoundedCornerShape(8.dp)).clickable(onClick = onCreate).padding(10.dp)
                // The icon, spacer and label are children of the row.
                Row(rowModifier, verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Add, null, tint = AccentColor)
                    Spacer(Modifier.width(12.dp))
                    Text("New playlist", fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
                val listModifier = Modifier.heightIn(max = 360.dp)
                // The list content is rebuilt only when track or onDismiss changes; secondState,
                // the playlists state, is passed in but is not a key.
                val content = remember(track, onDismiss) { PlaylistListContent(secondState, track, onDismiss) }
                LazyColumn(listModifier, content = content)
            }
            else -> {
                val launcher = target as ManagedActivityResultLauncher<Array<String>, *>
                val picked = extra as MutableState<Int>
                val rowModifier = Modifier.horizontalScroll(rememberScrollState())
                    .padding(start = 6.dp, top = 14.dp, end = 6.dp)
                Row(rowModifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    val newIcon = Icons.Filled.Add
                    // This is remembered without keys; the StateAction gets firstState, the
                    // creating state.
                    val onNew = remember { StateAction(firstState, 12) }
                    IconLabelRow("New playlist", newIcon, onNew)
                    val adding = secondState as MutableState<Boolean>
                    // Reading adding.value during composition makes the label follow the adding
                    // state: true shows the ellipsis text, false shows "Add music files".
                    val label = if (adding.value) "Adding\u2026" else "Add music files"
                    val addIcon = Icons.Filled.Add
                    // Rebuilt when the launcher instance changes so the click never uses an
                    // outdated launcher. While files are being added a tap does nothing;
                    // otherwise picked becomes 3 and the audio file picker opens.
                    val onAdd = remember(launcher) {
                        {
                            if (!adding.value) {
                                picked.value = 3
                                launcher.launch(arrayOf("audio/*"))
                            }
                        }
                    }
                    IconLabelRow(label, addIcon, onAdd)
                }
            }
        }
    }
}
