/*
 * Shows the phone-to-Mac link sheet in one of two forms, chosen by whether linkedAccounts has
 * entries. When linked, it offers sync, unlink and done, then returns early so the pairing form
 * never draws. Otherwise it shows a code field, an optional Mac address field and a status
 * message, with Link and Close buttons. All state is owned by the caller and passed in. Coroutines
 * run in the caller's scope, so they end when that scope is cancelled.
 */
package app.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.library.AccountScreens.IconLabelRow
import app.library.AccountScreens.HintTextField
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Link this phone to the Mac app over the local network. */
@Composable
fun LinkSheet(
    linkedAccounts: MutableState<List<String>>,
    scope: CoroutineScope,
    onDismiss: () -> Unit,
    code: MutableState<String>,
    macAddress: MutableState<String>,
    message: MutableState<String>,
    linking: MutableState<Boolean>,
) {
    // Any linked name picks this view; the names are joined with commas in the text.
    if (linkedAccounts.value.isNotEmpty()) {
        Text(
            "Linked with ${linkedAccounts.value.joinToString()}. Likes and playlists stay in sync.",
            fontSize = 14.sp,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            IconLabelRow("Sync now", Icons.Default.Sync, {
                // The sync runs in the background, and this sheet gives no feedback for it.
                scope.launch { PlaybackStore.syncLibrary() }
            })
            IconLabelRow("Unlink", Icons.Default.LinkOff, {
                scope.launch {
                    SuspendTask(linkedAccounts, 2)(null)
                    // This is cleared only after the unpair and the peer reload return; a failed
                    // unpair is swallowed there, so the list is cleared either way.
                    linkedAccounts.value = emptyList()
                }
            })
            // Done only dismisses; the link stays.
            IconLabelRow("Done", Icons.Default.Check, onDismiss)
        }
        // Without this return, the pairing form would be drawn under the linked view.
        return
    }
    Text(
        "On the Mac, click Link phone in Rewind's sidebar, then type the 6-digit code here. Keep both on the same Wi-Fi.",
        color = subtitleColor,
        fontSize = 13.sp,
    )
    HintTextField(code.value, "6-digit code", StateUpdateAction(code, 9))
    // The address text is stored as typed, with no trimming or format check.
    HintTextField(
        macAddress.value,
        "Mac address (only if it isn't found), e.g. 192.168.1.5:47410",
        { macAddress.value = it },
    )
    // The message shows only when non-empty; each Link tap clears it first.
    if (message.value.length > 0) Text(message.value, fontSize = 13.sp)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        IconLabelRow(if (linking.value) "Linking…" else "Link", Icons.Default.Link, {
            scope.launch {
                // LinkPairingCoroutine turns any failure into the message, so the reset below always
                // runs and the label goes back to "Link".
                linking.value = true
                message.value = ""
                // run() suspends until pairing ends. If it fills linkedAccounts, the next
                // recomposition switches the sheet to the linked view.
                LinkPairingCoroutine(macAddress, code, message, linking, linkedAccounts).run()
                linking.value = false
            }
        })
        IconLabelRow("Close", Icons.Default.Close, onDismiss)
    }
}
