/*
 * Draws one piece of the library and account screens, chosen by index, from a shared MutableState
 * whose value type depends on that index. invoke casts state.value differently in each branch, so
 * the caller must pair each index with a state of the matching type: a Number for 0 and 2, a List
 * for 1 and for values above 7, and a nullable String for 3 and 6. Tap handlers are StateAction or
 * StateToggleAction objects built on the same state with a number specific to each branch. Each
 * handler is kept with remember, so it is created once for its place in the composition and then
 * reused.
 */
package app.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.text.font.FontWeight

/**
 * One instance always draws the same section because index is fixed, while state is read again on
 * every recomposition.
 */
internal class ScreenSections(private val state: MutableState<*>, private val index: Int) {
    @Composable
    operator fun invoke(scope: Any) {
        // Index 0 draws the whole row of section tabs; indexes 1 to 7 each draw a single smaller
        // piece.
        when (index) {
            0 -> {
                Row(
                    modifier = Modifier
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 6.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The state must hold a Number here or the cast throws; toInt drops any
                    // fraction, so a value of 2.7 selects Downloads.
                    val value = (state.value as Number).toInt()
                    val liked = value == 0
                    // remember has no key here, so the action is made on first composition and
                    // kept afterwards; each tab passes its own number, 6 to 9.
                    val selectLiked = remember { StateAction(state, 6) }
                    SectionLabel(
                        label = "Liked songs",
                        selected = liked,
                        onClick = selectLiked
                    )
                    // At most one tab shows as selected: values 0 to 3 map to Liked, Playlists,
                    // Downloads and Local in that order, and any other value leaves all four
                    // unselected.
                    val playlists = value == 1
                    val selectPlaylists = remember { StateAction(state, 7) }
                    SectionLabel(
                        label = "Playlists",
                        selected = playlists,
                        onClick = selectPlaylists
                    )
                    val downloads = value == 2
                    val selectDownloads = remember { StateAction(state, 8) }
                    SectionLabel(
                        label = "Downloads",
                        selected = downloads,
                        onClick = selectDownloads
                    )
                    val local = value == 3
                    val selectLocal = remember { StateAction(state, 9) }
                    SectionLabel(
                        label = "Local files",
                        selected = local,
                        onClick = selectLocal
                    )
                }
            }
            1 -> {
                // Only the size of the list is used, so an empty list passes a count of 0 to
                // pluralize.
                val playlistCount = (state.value as List<*>).size
                val playlistsLabel = PlaybackController.pluralize(playlistCount, "playlist")
                PlaybackController.showTitleAndSubtitle(
                    "Playlists",
                    playlistsLabel,
                    6.dp
                )
            }
            2 -> {
                val value = (state.value as Number).toInt()
                // A value of 2 picks the downloads hint and 3 picks the local-files hint; any
                // other value, such as 0 or 1, falls through to the liked-songs hint.
                val library = if (value != 2) {
                    if (value != 3) {
                        "Tap the heart in Now Playing to like a song."
                    } else {
                        "Tap Add music files to play songs saved on this phone."
                    }
                } else {
                    "Download songs from Now Playing to hear them offline."
                }
                val hintColor = AccountScreens.ColorSecondary
                val textSize = 14.sp
                val modifier = Modifier.padding(
                    horizontal = 6.dp,
                    vertical = 8.dp
                )
                Text(
                    text = library,
                    modifier = modifier,
                    color = hintColor,
                    fontSize = textSize,
                )
            }
            3 -> {
                // The All label is selected only while the value is null; any string clears it,
                // and a value that is not a String makes the cast throw.
                val allLocal = (state.value as String?) == null
                val selectAll = remember { StateAction(state, 19) }
                SectionLabel(
                    label = "All",
                    selected = allLocal,
                    onClick = selectAll
                )
            }
            4 -> {
                val noteSize = 13.sp
                val subtitleColor = PlaybackController.subtitleColor
                Text(
                    text = "Signing out deletes this device's downloads, local playlists and history. Anything synced to your account comes back when you sign in again.",
                    color = subtitleColor,
                    fontSize = noteSize,
                )
                // The Cancel and Sign out buttons sit at the right end of a full-width row, with
                // Cancel first; both act on the same state and differ only in the number they
                // pass.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                ) {
                    val cancelIcon = Icons.Default.Close
                    val onCancel = remember { StateToggleAction(state, 0) }
                    AccountScreens.IconLabelRow(
                        label = "Cancel",
                        icon = cancelIcon,
                        onClick = onCancel
                    )
                    val signOutIcon = Icons.AutoMirrored.Filled.Logout
                    val onSignOut = remember { StateToggleAction(state, 1) }
                    AccountScreens.IconLabelRow(
                        label = "Sign out",
                        icon = signOutIcon,
                        onClick = onSignOut
                    )
                }
            }
            5 -> {
                // clickable is on the full-width row, so a tap anywhere across it, text or
                // chevron, runs the same remembered action.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = remember { StateAction(state, 0) }),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the text column whatever width the 22 dp chevron leaves,
                    // which keeps the chevron at the right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "Rewind Wrapped",
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            text = "Your listening in a year: top songs, artists and minutes.",
                            color = PlaybackController.subtitleColor,
                            fontSize = 12.sp,
                        )
                    }
                    Icon(
                        imageVector = Icons.Default.ChevronRight,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = PlaybackController.subtitleColor,
                    )
                }
            }
            6 -> {
                // A null value shows as an empty text inside the bordered box instead of removing
                // the box.
                val error = (state.value as String?) ?: ""
                val textSize = 13.sp
                val spacing = 14.dp
                // The padding comes after withGradientBorder, so the bounds that
                // withGradientBorder sees include the padding.
                val modifier = Modifier.withGradientBorder(
                    spacing,
                    0.14f
                ).padding(horizontal = spacing, vertical = 9.dp)
                Text(
                    text = error,
                    modifier = modifier,
                    fontSize = textSize,
                )
            }
            7 -> {
                // This retry action is remembered like the tab actions and passes its own number,
                // 5.
                val retryHome = remember { StateAction(state, 5) }
                AccountScreens.CaptionText(
                    text = "Couldn't load Home. Tap to retry.",
                    onClick = retryHome
                )
            }
            else -> {
                // This branch catches every index above 7. A null list shows as an empty grid.
                val quickPicks = state.value as List<Any>? ?: emptyList()
                // The section always carries the same fixed title, and the grid receives the
                // state's items unchanged.
                val section = Section("Quick picks", quickPicks)
                AccountScreens.ItemGrid(section)
            }
        }
    }
}
