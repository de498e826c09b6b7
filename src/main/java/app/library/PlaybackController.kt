/*
 * Provides the Compose views and helpers behind the player and library screens: track rows, the
 * step bar, the queue, update messages, and the users and Wrapped settings panels. The three
 * update views collect RewindUpdater.state as Compose state and turn each state into text.
 * installableRelease and isUpdateBusy then decide whether an Update button, a Check button or
 * nothing is shown. Player and library work goes through PlaybackStore.sendCommand, either awaited
 * inside suspend functions such as importPlaylist and fetchPeers or fired on PlaybackStore.scope
 * by the launch helpers. Shared colours and the active and isStarted flags live on the same
 * object, so they are process-wide.
 */
package app.library

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Download
import app.library.AccountScreens.IconLabelRow
import app.library.AccountScreens.DownloadStatusIcon
import app.library.AccountScreens.settingsPanel
import kotlinx.coroutines.CoroutineScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.util.Calendar
import org.json.JSONObject
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.produceState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * A Kotlin object has one instance, so every var below is shared by all callers for the life of
 * the process.
 */
object PlaybackController {
    @JvmField
    var active = false

    /** MainActivity is started (between onStart and onStop). */
    var isStarted = false

    /**
     * These getters have no backing field, so each read goes back to Icons.Filled instead of
     * keeping a copy on the object.
     */
    private val moreIcon get() = Icons.Filled.MoreVert
    private val busyIcon get() = Icons.Filled.HourglassTop
    private val updateIcon get() = Icons.Filled.SystemUpdate

    /**
     * Grey used for secondary text, for unselected step icons and labels, and for the trailing
     * icons of a track row.
     */
    val subtitleColor = Color(0xFF5D6066)

    val accentColor = Color(0xFF2D4A6B)

    /**
     * Used for the selected step, unselected track titles, queue titles and the update pill icon.
     */
    val ColorDim = Color(0xFFF2F2F0)

    val ColorPrimary = Color(0xFFF2F2F0)

    /**
     * When subtitle is null its Text is left out entirely, while an empty string still adds an
     * empty line. startPadding only moves the left edge; the right edge stays at 16dp.
     */
    @Composable
    fun showTitleAndSubtitle(title: String, subtitle: String? = null, startPadding: Dp = 16.dp) {
        Column(
        Modifier.padding(start = startPadding, top = 18.dp, end = 16.dp, bottom = 10.dp)) {
            Text(title, fontSize = 21.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.2).sp)
            if (subtitle != null) {
                Text(subtitle,
                    color = subtitleColor, fontSize = 12.sp)
            }
        }
    }


    /**
     * One equal-width column is drawn per Step entry, in declaration order. Only the entry equal
     * to state gets ColorDim, and tapping any column calls action with that step, even if it is
     * already selected.
     */
    @Composable
    fun showSteps(state: Step, action: (Step) -> Unit) {
        Row(Modifier
            .fillMaxWidth()
            .height(58.dp)
            .withGradientBorder(22.dp, 0.06f, 0.9f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically) {
            Step.entries.forEach { step ->
                val on = state == step
                Column(Modifier
                    .weight(1f)
                    .clickable { action(step) }
                    .padding(vertical = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(imageVector = step.icon,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp), tint = if (on) ColorDim else subtitleColor)
                    Text(step.label, color = if (on) ColorDim else subtitleColor, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }

    /**
     * A tap runs onClick and a long press opens the menu. checked only changes the title colour,
     * and a non-null trailing replaces both the options button and the download status icon.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun TrackRow(track: Track, checked: Boolean,
        trailing: (@Composable () -> Unit)? = null, onClick: () -> Unit) {
        // Long press opens the track's menu
        val expandedState = remember { mutableStateOf(false) }
        // The state is kept both as a delegate and as the raw object: the row writes through
        // expanded, while the menu item's handler is given expandedState itself.
        var expanded by expandedState

        Row(Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .combinedClickable(onLongClick = { expanded = true }, onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
            // The menu is declared inside the row so it anchors there. Its only item closes it and
            // starts the song's radio.
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                DropdownMenuItem(text = { Text(track.title) }, onClick = MultiActionRunnable(2, track, expandedState))
            }
            // loadThumbnail runs with its default quality flag, so the art is requested at 512×512
            // and drawn at 46dp.
            AlbumArt(loadThumbnail(track.thumbnail), Modifier.size(46.dp), 6.dp)
            Column(Modifier
                .weight(1f)
                .padding(horizontal = 12.dp)) {
                // A checked track shows its title in the theme's primary colour instead of
                // ColorDim. Title and artist are each cut to one line with an ellipsis.
                Text(track.title, color = if (checked) MaterialTheme.colorScheme.primary else ColorDim,
                    fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(track.artist, color = subtitleColor, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            if (trailing != null) {
                trailing()
            } else {
                // The options button does not open the dropdown; it hands the track to the
                // add-to-playlist sheet through showTrackOptions.
                CircleIconButton(moreIcon, 20.dp, subtitleColor) { showTrackOptions(track) }
                DownloadStatusIcon(track, 20.dp)
            }
        }
    }

    @Composable
    fun showQueue(state: Playback) {
        // Only tracks after the current index are listed, capped at 50. For example, a queue of
        // 120 with index 10 shows items 11 to 60, and an index of -1 lists from the start.
        val upcoming = state.queue.drop(state.index + 1).take(50)
        // When the current track is the last one, or the index is past the end, drop returns an
        // empty list and the placeholder is shown.
        if (upcoming.isEmpty()) {
            Text(
                "Nothing queued.",
                color = subtitleColor, fontSize = 14.sp,
                modifier = Modifier.padding(top = 20.dp)
            )
            // The early return keeps the LazyColumn out of composition while nothing is queued.
            return
        }
        LazyColumn(contentPadding = PaddingValues(bottom = 40.dp)) {
            // Rows are keyed by position and show only the title.
            items(upcoming) { t ->
                Text(t.title, color = ColorDim)
            }
        }
    }

    /**
     * States with nothing to offer leave the composable before the Row is built, so no pill is
     * drawn at all.
     */
    @Composable
    fun UpdatePill() {
        val context = LocalContext.current
        val state = RewindUpdater.state.collectAsState().value
        // A null action makes the pill unclickable. An action exists only when the state holds a
        // downloaded release.
        val action = updateActionFor(state)
        // Progress is a fraction: 0.437 is shown as 43%, because toInt truncates. An UpdateError
        // without a release draws nothing.
        val label = when (state) {
            is UpdateAvailable -> "Update to ${state.release.version}"
            is UpdateProgress -> "Downloading… ${(state.progress * 100).toInt()}%"
            is UpdateInstalling -> "Installing…"
            is UnknownSourcesPrompt -> "Allow the install, then tap Update"
            is UpdateError ->
          if (state.release != null) "Update didn't work. Try again"   else return
            else -> return
        }
        Row(Modifier
            .padding(bottom = 8.dp)
            .withGradientBorder(14.dp, 0.14f, 0.9f)
            .clickable(enabled = action != null) { action?.invoke(context) }
            .padding(horizontal = 14.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The busy icon or the update icon is picked from isUpdateBusy.
            Icon(imageVector = if (isUpdateBusy(state)) busyIcon else updateIcon,
                contentDescription = null,
                modifier = Modifier.size(16.dp), tint = ColorDim)
            Text(label, Modifier.padding(start = 6.dp), fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }


    // Dialog telling the user that a newer app version is needed, with the current update progress.
    @Composable
    fun UpdateMessage(updateInfo: UpdateInfo?) {
        // The dialog has an empty onDismissRequest and ignores both back presses and taps outside.
        // It stays up for as long as the caller keeps composing it.
        val context = LocalContext.current
        val updateState by RewindUpdater.state.collectAsState()
        // LaunchedEffect(Unit) runs once each time the dialog enters composition.
        LaunchedEffect(Unit) {
            // A check is started only from the initial state, so reopening the dialog during a
            // download or after an error leaves that state alone.
            if (updateState == InitialUpdateState) {
                RewindUpdater.startUpdateCheck()
            }
        }
        // The else branch covers UpdateAvailable and the initial state. It adds the required
        // version only when updateInfo carries a minVersion.
        val status = when (val shownState = updateState) {
            is UpdateProgress -> "Downloading ${shownState.release.version}… ${(shownState.progress * 100).toInt()}%. Keep Rewind open."
            is UpdateInstalling -> "Installing ${shownState.release.version}. Tap Update when Android asks."
            is UnknownSourcesPrompt -> "Turn on “Allow from this source”, come back, and tap Update again."
            is UpdateError -> shownState.message
            UpdateChecking -> "Looking for the new version…"
            UpdateUpToDate -> "The new version isn't on the website yet. Try again in a few minutes."
            else -> "You have 4.7.1." +
                (updateInfo?.minVersion?.let { " This needs $it or newer." } ?: "")
        }
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        ) {
            Column {
                Text(status, color = subtitleColor)
                // The Update button appears only while installableRelease returns a release.
                // Tapping it installs that release with the dialog's context.
                val release = installableRelease(updateState)
                if (release != null) {
                    IconLabelRow("Update", Icons.Filled.Download) {
                        RewindUpdater.installUpdate(release, context)
                    }
                }
            }
        }
    }

    @Composable
    fun updateStatusCard() {
        // Unlike UpdateMessage, this card starts a new check every time it enters composition,
        // whatever the current state is.
        val context = LocalContext.current
        val updateState by RewindUpdater.state.collectAsState()
        LaunchedEffect(Unit) {
            RewindUpdater.startUpdateCheck()
        }
        // This when has no else branch, so it must name every UpdateState case to compile; any new
        // state has to be added here.
        val statusText = when (val shownState = updateState) {
            is UpdateAvailable -> Pair(
                "Rewind ${shownState.release.version} is out",
                shownState.release.notes.takeIf { !it.isBlank() } ?: "You have 4.7.1.",
            )
            is UpdateProgress -> Pair(
                "Downloading ${shownState.release.version}… ${(shownState.progress * 100).toInt()}%",
                "Keep Rewind open until Android asks to install.",
            )
            is UnknownSourcesPrompt -> Pair(
                "Allow Rewind to install the update",
                "Turn on “Allow from this source”, come back, and tap Update again.",
            )
            is UpdateInstalling -> Pair(
                "Installing ${shownState.release.version}…",
                "Tap Update when Android asks.",
            )
            is UpdateError -> Pair(
                "Update didn't work",
                shownState.message,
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
        // Buttons, in order: Update when a release can be installed, otherwise Check unless
        // isUpdateBusy holds, otherwise none.
        val release = installableRelease(updateState)
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(statusText.first, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(statusText.second, color = subtitleColor, fontSize = 12.sp)
            }
            if (release != null) {
                IconLabelRow("Update", Icons.Filled.Download) {
                    RewindUpdater.installUpdate(release, context)
                }
            } else if (!isUpdateBusy(updateState)) {
                IconLabelRow("Check", Icons.Filled.Refresh) {
                    RewindUpdater.startUpdateCheck()
                }
            }
        }
    }

    @Composable
    fun UsersSection(onBack: () -> Unit) {
        // The list lives only while this screen is in composition, and the account's users are
        // fetched once each time the screen is entered (SuspendTask 4: /v1/users).
        val users = remember { mutableStateOf(listOf<JSONObject>()) }
        // The fetch writes its result into users, which recomposes the panel.
        LaunchedEffect(Unit) {
            SuspendTask(users, 4)(null)
        }
        // The count shows 0, and the empty text appears, both while the fetch runs and when it
        // returns no users.
        settingsPanel("Users · ${users.value.size}", onBack) {
            if (users.value.isEmpty()) {
                Text("No users connected", color = subtitleColor)
            } else {
                users.value.forEach { UserListItem(it) }
            }
        }
    }

    @Composable
    fun WrappedSection(onBack: () -> Unit) {
        // The current year is read once and remembered, so it does not change while the screen
        // stays open.
        val currentYear = remember { Calendar.getInstance().get(Calendar.YEAR) }
        var selectedYear by remember { mutableStateOf(currentYear) }
        val recap = PlaySync.wrappedResult.collectAsState()
        val loading = PlaySync.wrappedFailed.collectAsState()
        // Keyed on selectedYear, so each year change cancels the previous effect and fetches the
        // new year.
        LaunchedEffect(selectedYear) {
            PlaySync.fetchWrapped(selectedYear)
        }
        settingsPanel("Rewind Wrapped", onBack) {
            val current = recap.value
            // With no result yet, the text depends on the value of the second collected flow. Any
            // result is shown through its toString.
            if (loading.value && current == null) {
                Text("Loading your $selectedYear recap…", color = subtitleColor)
            } else if (current == null) {
                Text("$selectedYear is still loading", color = subtitleColor)
            } else {
                Text(current.toString())
            }
            // Going back has no lower bound; each tap subtracts one year.
            IconLabelRow("Previous year", Icons.AutoMirrored.Filled.KeyboardArrowLeft) {
                selectedYear -= 1
            }
            // Next is offered only below the current year, so selectedYear never passes
            // currentYear through these buttons.
            if (selectedYear < currentYear) {
                IconLabelRow("Next year", Icons.AutoMirrored.Filled.KeyboardArrowRight) {
                    selectedYear += 1
                }
            }
        }
    }

    // Row with a bold title and a grey subtitle on the left and a grey detail text on the right.
    @Composable
    fun InfoRow(
        title: String,
        text: String,
        detail: String,
    ) {
        // The left column takes the remaining width through weight(1f). The detail text is not
        // truncated, so a long detail squeezes the title and text, which are cut to one line.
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
        // Any exception from the command, or an answer that is not a JSONObject, leaves status
        // null. A missing peers array then reaches toObjectList as null.
        val status = runCatching {
            PlaybackStore.sendCommandWithoutArgs("sync_status") as? JSONObject
        }.getOrNull()
        val peerArray = status?.optJSONArray("peers")
        // peers is replaced as a whole. A peer with name Desk and platform linux becomes "Desk ·
        // linux", and a part that stringOrNull returns as null is dropped by listOfNotNull.
        peers.value = peerArray.toObjectList().map { peer ->
            listOfNotNull(stringOrNull("name", peer), stringOrNull("platform", peer))
                .joinToString(" · ")
        }
    }

    /**
     * Import from `link`. A link with a `list` parameter is read as a playlist, copied into a new
     * library playlist with its name and description, and filled with all its tracks. Any other
     * link goes through the player's own import.
     */
    suspend fun importPlaylist(link: String, onProgress: (String) -> Unit): String {
        // playlistId is assigned only on the playlist-link path, after the library playlist has
        // been created.
        var playlistId: String
        // Every step runs inside runCatching. The early exits give their user message through
        // return@runCatching, and a thrown exception becomes "Couldn't import: " plus its message.
        return runCatching {
            onProgress("Reading the link…")
            // Links without a list query parameter take the player's import path and never reach
            // the playlist code below.
            if (Uri.parse(link).getQueryParameter("list") == null) {
                val playlists = PlaybackStore.sendCommand(
                    "import_read",
                    jsonOf("link" to link),
                ) as? JSONObject
                // A missing answer or a missing lists array counts as zero lists.
                val total = playlists?.optJSONArray("lists")?.length() ?: 0
                if (total == 0) return@runCatching "Nothing to import at that link."
                // Every list that was read is imported: with total 3, the indices [0, 1, 2] are
                // sent.
                PlaybackStore.sendCommand(
                    "import_start",
                    jsonOf("lists" to JSONArray((0 until total).toList())),
                )
                // The final JSON returned by the poll decides the outcome, and progress text
                // reaches onProgress through the callback built from it.
                val result = SessionManager.pollImport(ActionCallback(0, onProgress) as (JSONObject) -> Unit) as JSONObject?
                if (result?.optString("phase") == "done") {
                    val names = toObjectList(playlists?.optJSONArray("lists"))
                    // A single list is recorded under its own name, and several under a count such
                    // as "3 playlists". Both come from the same import_read answer.
                    val listName = if (names.size == 1) names[0].optString("name") else "${names.size} playlists"
                    PlaySync.addImport(
                        result.optInt("matched") + result.optInt("check"),
                        link,
                        listName,
                    )
                }
                // With matched 38, check 2 and total 45, the message is "Imported 40 of 45 songs."
                // Any other phase gives the poll's message or the fallback.
                return@runCatching if (result?.optString("phase") == "done") {
                    "Imported ${result.optInt("matched") + result.optInt("check")} of ${result.optInt("total")} songs."
                } else {
                    (result?.optNonBlankString("message") ?: "The import stopped.")
                }
            }

            // List ids LM and VLLM count as the automatic playlist.
            val isAutoPlaylist = run {
                val uri = Uri.parse(link)
                val listId = uri.getQueryParameter("list") ?: return@run false
                listId == "LM" || listId == "VLLM"
            }
            val command = if (isAutoPlaylist) "get_youtube_playlist" else "get_playlist"
            // The automatic playlist is always requested as VLLM through get_youtube_playlist. The
            // !! holds because links without a list parameter returned earlier.
            val requestId = if (isAutoPlaylist) "VLLM" else Uri.parse(link).getQueryParameter("list")!!
            // A failed command or a non-object answer leaves playlist null, which is then treated
            // as having no items.
            var playlist =
                runCatching { PlaybackStore.sendCommand(command, jsonOf("id" to requestId)) }
                    .getOrNull() as? JSONObject
            // The retry applies only to non-automatic lists: list=PLabc is asked for again as
            // VLPLabc.
            if (!isAutoPlaylist && toObjectList(playlist?.optJSONArray("items")).isEmpty()) {
                // A plain playlist read without items is read again under its "VL" browse id.
                val browseId = "VL${Uri.parse(link).getQueryParameter("list")!!}"
                playlist =
                    runCatching { PlaybackStore.sendCommand("get_playlist", jsonOf("id" to browseId)) }
                        .getOrNull() as? JSONObject
            }
            // When items exist, this is the playlist's own JSONArray, so the appends below add to
            // it in place.
            val playlistItems = if (playlist?.optJSONArray("items") != null) playlist.optJSONArray("items") else JSONArray()
            if (playlistItems.length() > 0) {
                // More items are fetched only when the first read returned some, and they are
                // appended after those. The !! holds because items were found on playlist.
                val more = fetchAllPlaylistItems(playlist!!) as JSONArray
                for (i in 0 until more.length()) playlistItems.put(more.get(i))
            }
            if (playlistItems.length() == 0) return@runCatching "Couldn't read that playlist. Make sure it's public or unlisted."

            // A missing or blank title falls back to "Imported playlist", and the description
            // falls back to an empty string.
            val title = playlist?.optNonBlankString("title") ?: "Imported playlist"
            val description = playlist?.optNonBlankString("description") ?: ""
            val created = PlaybackStore.sendCommand(
                "lib_playlist_create",
                jsonOf("name" to title, "description" to description),
            )
            // The create answer is accepted either as a bare string id or as an object with an id.
            // Any other answer leaves the id empty.
            playlistId = when {
                created is String -> created
                else -> (created as? JSONObject)?.optNonBlankString("id") ?: ""
            }
            onProgress("Adding ${playlistItems.length()} songs…")
            // allowDuplicates is sent as false, together with every collected item.
            PlaybackStore.sendCommand(
                "lib_playlist_add",
                jsonOf("id" to playlistId, "songs" to playlistItems, "allowDuplicates" to false),
            )
            // The import is recorded with the number of items collected, not a count confirmed by
            // the add command.
            PlaySync.addImport(playlistItems.length(), link, title)
            "Imported “$title”: ${playlistItems.length()} songs."
        }.getOrElse { "Couldn't import: ${it.message}" }
    }

    /** Builds a [MediaItem] from a song's JSON; null when it has no id or no title. */
    fun parseSong(json: JSONObject): MediaItem? {
        // A missing or blank id returns null at once. The title check inside the constructor call
        // also returns null when the title is missing.
        val id = json.optNonBlankString("id") ?: return null
        // The names of artistRuns with non-blank text are joined, so A and B become "A, B". They
        // are used only when subtitle is missing or blank.
        val artist = toObjectList(json.optJSONArray("artistRuns")).mapNotNull { it.optNonBlankString("text") }.joinToString(", ")
        return MediaItem(
            kind = json.optString("kind", "song"),
            id = id,
            title = json.optNonBlankString("title") ?: return null,
            subtitle = json.optNonBlankString("subtitle") ?: artist,
            art = json.optNonBlankString("thumbnail"),
            raw = json,
        )
    }

    /**
     * Null values are stored as JSONObject.NULL because org.json removes a key when it is put with
     * null; the key stays present this way.
     */
    fun jsonOf(vararg pairs: Pair<String, Any?>): JSONObject = JSONObject().apply {
        pairs.forEach { (k, v) -> put(k, v ?: JSONObject.NULL) }
    }

    /**
     * With quality on, a URL ending "=w60-h60" is rewritten to "=w512-h512". URLs without that
     * pattern, and any URL with quality off, pass through unchanged.
     */
    @Composable
    fun loadThumbnail(url: String?, quality: Boolean = true): Bitmap? {
        // Thumbnail URLs carry a `=wNN-hNN` size; ask for 512×512 instead.
        val resolved = if (quality) url?.replace(Regex("=w\\d+-h\\d+"), "=w512-h512") else url
        // produceState starts at null and reloads whenever the resolved URL changes, so a row
        // shows no art until the load completes.
        return produceState<Bitmap?>(null, resolved) { value = ThumbnailCache.load(resolved) }.value
    }

    fun formatDuration(seconds: Double): String {
        // The fraction is truncated and negative values become 0.
        val totalSeconds = seconds.toInt().coerceAtLeast(0)
        // Minutes are never split into hours: 125.9 gives "2:05" and 3725 gives "62:05".
        return "${totalSeconds / 60}:${"%02d".format(totalSeconds % 60)}"
    }

    /** Sends a player command without waiting for its answer. */
    fun launchCommand(command: String, args: JSONObject): Job =
        PlaybackStore.scope.launch { PlaybackStore.sendCommand(command, args) }

    /** Sends an engine command in the background; "start_radio" and "play_index" also record where the play came from. */
    @Suppress("UNCHECKED_CAST")
    fun launchEngineCommand(command: String, payload: JSONObject = JSONObject()) =
        PlaybackStore.scope.launch(block = MusicActionCoroutine(command, payload, null, 4) as suspend CoroutineScope.() -> Unit)

    /**
     * The command is sent with an empty argument object, and the returned Job is not kept.
     */
    fun launchBareCommand(command: String) {
        launchCommand(command, JSONObject())
    }

    /**
     * Only a count of exactly 1 keeps the singular: 1 gives "1 song", and 0 gives "0 songs".
     */
    fun pluralize(count: Int, noun: String): String = "$count $noun${if (count == 1) "" else "s"}"

    // The update state as the update card and pill read it.
    fun installableRelease(state: UpdateState) = state.downloadedApp()

    fun isUpdateBusy(state: UpdateState) = state.isTerminal()

    /**
     * This is null for every state other than UpdateProgress. The value is a fraction that the
     * views multiply by 100.
     */
    fun progressOf(state: UpdateState) = (state as? UpdateProgress)?.progress

    /** What tapping the update pill does: install the release the state holds, if any. */
    fun updateActionFor(state: UpdateState): ((android.content.Context) -> Unit)? =
        state.downloadedApp()?.let { release -> { context -> RewindUpdater.installUpdate(release, context) } }

    /** The track's options: add it to a playlist. */
    fun showTrackOptions(track: Track) { PlaybackStore.addSheetTrack.value = track }

    /**
     * Each read is forwarded to AccountScreens.debugMode; no copy is held here.
     */
    val debugMode get() = AccountScreens.debugMode
}


