package app.library

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.util.Calendar
import org.json.JSONObject

object PlaybackController {
    val subtitleColor = Color(0xFF5D6066)

    // Dialog telling the user that a newer app version is needed, with the current update progress.
    @Composable
    fun UpdateMessage(updateInfo: UpdateInfo?) {
        val context = LocalContext.current
        val updateState by UpdateCheckRequest.status.collectAsState()
        LaunchedEffect(Unit) {
            // Only the first check starts here, so reopening the dialog during a download or
            // install does not restart the check.
            if (updateState == InitialUpdateState) {
                UpdateCheckRequest.checkForUpdates()
            }
        }
        // Progress is a 0–1 fraction cut down to a whole percent, so 0.999 shows as 99%. The else
        // branch covers the initial state and an available release, where only the version numbers
        // are shown.
        val status = when (val s = updateState) {
            is UpdateProgress -> "Downloading ${s.release.version}… ${(s.progress * 100).toInt()}%. Keep Rewind open."
            is UpdateInstalling -> "Installing ${s.release.version}. Tap Update when Android asks."
            is UnknownSourcesPrompt -> "Turn on “Allow from this source”, come back, and tap Update again."
            is UpdateError -> s.message
            UpdateChecking -> "Looking for the new version…"
            UpdateUpToDate -> "The new version isn't on the website yet. Try again in a few minutes."
            else -> "You have 4.7.1." +
                (updateInfo?.minVersion?.let { " This needs $it or newer." } ?: "")
        }
        // The empty dismiss callback and both flags set to false mean the user can close this
        // dialog only by updating.
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        ) {
            Column {
                Text(status, color = subtitleColor)
                // The Update button appears only when installableRelease returns a release for the
                // current state.
                val release = installableRelease(updateState)
                if (release != null) {
                    ActionButton("Update", z6.a_2.v()) {
                        UpdateCheckRequest.install(context, release)
                    }
                }
            }
        }
    }

    /**
     * Status row with a title and hint for each update state, plus an Update or Check button. It
     * starts a check every time it enters composition.
     */
    @Composable
    fun updateStatusCard() {
        val context = LocalContext.current
        val updateState by UpdateCheckRequest.status.collectAsState()
        LaunchedEffect(Unit) {
            UpdateCheckRequest.checkForUpdates()
        }
        // This when has no else branch, so a new update state will not compile until it gets its
        // own text pair here.
        val statusText = when (val s = updateState) {
            is UpdateAvailable -> Pair(
                "Rewind ${s.release.version} is out",
                s.release.notes.takeIf { !it.isBlank() } ?: "You have 4.7.1.",
            )
            is UpdateProgress -> Pair(
                "Downloading ${s.release.version}… ${(s.progress * 100).toInt()}%",
                "Keep Rewind open until Android asks to install.",
            )
            is UnknownSourcesPrompt -> Pair(
                "Allow Rewind to install the update",
                "Turn on “Allow from this source”, come back, and tap Update again.",
            )
            is UpdateInstalling -> Pair(
                "Installing ${s.release.version}…",
                "Tap Update when Android asks.",
            )
            is UpdateError -> Pair(
                "Update didn't work",
                s.message,
            )
            UpdateChecking -> Pair(
                "Checking for updates…",
                "You have 4.7.1.",
            )
            UpdateUpToDate -> Pair(
                "Rewind is up to date",
                "You have the latest version, 4.7.1.",
            )
            InitialUpdateState -> Pair(
                "Rewind 4.7.1",
                "Rewind checks the website for new versions.",
            )
        }
        val release = installableRelease(updateState)
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(statusText.first, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(statusText.second, color = subtitleColor, fontSize = 12.sp)
            }
            if (release != null) {
                ActionButton("Update", z6.a_2.v()) {
                    UpdateCheckRequest.install(context, release)
                }
            } else if (!isUpdateBusy(updateState)) {
                ActionButton("Check", Icons.Filled.Refresh) {
                    UpdateCheckRequest.checkForUpdates()
                }
            }
        }
    }

    @Composable
    fun UsersSection(onBack: () -> Unit) {
        // The list lives only while this screen is in composition, and peers are fetched once each
        // time the screen is entered.
        val users = remember { mutableStateOf(listOf<String>()) }
        LaunchedEffect(Unit) {
            fetchPeers(users)
        }
        ScreenScaffold("Users · ${users.value.size}", onBack) {
            if (users.value.isEmpty()) {
                Text("No users connected", color = subtitleColor)
            } else {
                users.value.forEach { peer ->
                    Text(peer)
                }
            }
        }
    }

    @Composable
    fun WrappedSection(onBack: () -> Unit) {
        // The year is read once and kept for the screen's lifetime. The Next button below never
        // lets selectedYear go past it.
        val currentYear = remember { Calendar.getInstance().get(Calendar.YEAR) }
        var selectedYear by remember { mutableStateOf(currentYear) }
        val recap = PlaySync.wrapped.collectAsState()
        val loading = PlaySync.wrappedLoading.collectAsState()
        // This is keyed on the year, so each Previous or Next tap loads that year's recap.
        LaunchedEffect(selectedYear) {
            PlaySync.loadWrapped(selectedYear)
        }
        ScreenScaffold("Rewind Wrapped", onBack) {
            val current = recap.value
            // The loading text shows only when nothing is cached. While a new year loads, the
            // recap already in the flow stays on screen.
            if (loading.value && current == null) {
                Text("Loading your $selectedYear recap…", color = subtitleColor)
            } else if (current == null) {
                Text("$selectedYear is still loading", color = subtitleColor)
            } else {
                Text(current.toString())
            }
            ActionButton("Previous year", Icons.AutoMirrored.Filled.KeyboardArrowLeft) {
                selectedYear -= 1
            }
            if (selectedYear < currentYear) {
                ActionButton("Next year", Icons.AutoMirrored.Filled.KeyboardArrowRight) {
                    selectedYear += 1
                }
            }
        }
    }

    // Row with a bold title and a grey subtitle on the left and a grey detail text on the right.
    @Composable
    fun InfoCardLambda(
        title: String,
        text: String,
        detail: String,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    title,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    text,
                    color = subtitleColor,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            Text(detail, color = subtitleColor, fontSize = 12.sp)
        }
    }

    // Reads the peers from the sync status and stores them as "name · platform" lines.
    suspend fun fetchPeers(peers: MutableState<List<String>>) {
        // Any failure, or a reply that is not a JSONObject, leaves status null, so peerArray is
        // null too.
        val status = runCatching {
            PlaybackStore.sendCommandWithoutArgs("sync_status") as? JSONObject
        }.getOrNull()
        val peerArray = status?.optJSONArray("peers")
        // Missing fields are dropped. For example, name "tv" with platform "android" gives "tv ·
        // android", a name alone gives "tv", and neither gives an empty line.
        peers.value = peerArray.toObjectList().map { peer ->
            listOfNotNull(stringOrNull("name", peer), stringOrNull("platform", peer))
                .joinToString(" · ")
        }
    }
}
