/*
 * Links to a sync peer with the typed pairing code and host:port, then turns the outcome into
 * status text. run sends sync_join, asks for sync_now and bumps libraryRevision, while any
 * throwable is mapped to a message instead. Either way the text goes to statusState, linkingFlag
 * is cleared, and fetchPeers refreshes peers afterwards.
 */
package app.library

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class LinkPairingCoroutine(
    private val hostPort: MutableState<String>,
    private val codeInput: MutableState<String>,
    private val statusState: MutableState<String>,
    private val linkingFlag: MutableState<Boolean>,
    private val peers: MutableState<List<String>>,
) {
    suspend fun run() {
        try {
            val ip = hostPort.value.substringBefore(":").ifBlank { null }
            PlaybackStore.sendCommand(
                "sync_join",
                buildJsonObject(
                    "code" to codeInput.value,
                    "host" to ip,
                    "port" to hostPort.value.substringAfter(":", "").toIntOrNull(),
                ),
            )
            // Ask for a full sync straight away.
            PlaybackStore.sendCommandWithoutArgs("sync_now")
            PlaybackStore.libraryRevision.value = PlaybackStore.libraryRevision.value + 1
            "Linked."
        } catch (err: Throwable) {
            val msg = err.message ?: ""
            when {
                msg.startsWith("wrong_code") -> {
                    // Tries left come after the first colon: "wrong_code:2" gives 2, while a bare
                    // "wrong_code" or an unparsable count reads as no tries left.
                    val left = msg.substringAfter(":", "").toIntOrNull()
                    when {
                        left == null || left == 0 -> "Wrong code, and no tries left. Click Link phone on the Mac again for a new code."
                        left == 1 -> "Wrong code. Check each digit on the Mac; 1 try left."
                        else -> "Wrong code. Check each digit on the Mac; $left tries left."
                    }
                }
                msg.contains("no_pairing") || msg.contains("expired") -> "That code expired. Click Link phone on the Mac again for a new code."
                msg.contains("closed") || msg.contains("refused") || msg.contains("timed out") || msg.contains("not found") ->
                    "Couldn't find the Mac. Keep Rewind open on the Mac with the code showing, on the same Wi-Fi, or type the Mac address below."
                else -> "Couldn't link: $msg"
            }
        }.let {
            statusState.value = it
            linkingFlag.value = false
        }
        PlaybackController.fetchPeers(peers)
    }
}
