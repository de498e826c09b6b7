package app.library

import android.app.Activity
import android.content.SharedPreferences
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.runtime.mutableStateOf
import org.json.JSONArray
import org.json.JSONObject

/** Sign-in and import orchestration state. Holds no UI; views observe it. */
object SessionManager {
    lateinit var prefs: SharedPreferences
    val sessionToken     = MutableStateFlow<String?>(null)
    val currentUser      = MutableStateFlow<User?>(null)
    val signingIn        = MutableStateFlow(false)
    val signInError      = MutableStateFlow<String?>(null)
    val spotifyUrl       = MutableStateFlow<String?>(null)
    val syncStatus       = MutableStateFlow("")
    val syncing          = MutableStateFlow(false)
    val usersSheetOpen    = MutableStateFlow(false)
    /** Update info from the last /v1/me response. */
    val updateState      = MutableStateFlow<UpdateInfo?>(null)

    /** Sends a request to the API on the IO dispatcher; returns the status code and the body. */
    suspend fun request(method: String, path: String, body: JSONObject? = null, authenticated: Boolean = true): Pair<Int, String> =
        withContext(Dispatchers.IO) { ApiRequest(path, method, authenticated, body).send() }

    /**
     * email is required and throws JSONException if missing. An empty name or picture becomes
     * null.
     */
    fun userFromJson(userJson: JSONObject) = User(
        userJson.getString("email"),
        userJson.optString("name").ifEmpty { null },
        userJson.optString("picture").ifEmpty { null },
        userJson.optBoolean("owner"),
    )

    fun clearSession(wipeLibrary: Boolean) {
        PlaySync.nowPlayingState.startPosition = null; PlaySync.nowPlayingState.endPosition = null; PlaySync.nowPlayingState.track = null
        PlaySync.state.plays.clear()
        PlaySync.state.imports.clear()
        PlaySync.wrappedResult.value = null
        if (PlaySync.ready) PlaySync.cacheFile.delete()
        sessionToken.value = null; currentUser.value = null; updateState.value = null
        val e = prefs.edit().remove("session").remove("user")
        if (wipeLibrary) {
            spotifyUrl.value = null
            e.remove("spotify").remove("spotifyLast").putBoolean("wipe_library", true)
        }
        // commit writes synchronously, so the removals are on disk before clearSession returns.
        e.commit() // synchronous write
        // The reset commands run in the background and their failures are swallowed, so
        // clearSession does not throw because of them.
        PlaybackStore.scope.launch {
            try {
                PlaybackStore.sendCommandWithoutArgs("reset_account")
                if (wipeLibrary) PlaybackStore.sendCommand("reset_start", JSONObject().put("resetApp", true))
            } catch (e: Throwable) { }
        }
    }

    /**
     * Drops the query as well as the path, so "a/b/abc?x=1" and "a/b/abc" both give "abc".
     */
    private fun lastPathSegment(link: String) =
        link.substringAfterLast('/').substringBefore('?')

    /** Fetch identity + account gate; broadcasts the update gate; returns the body or null. */
    suspend fun fetchMe(appVersion: Int?): JSONObject? {
        // Without a session no request is made.
        sessionToken.value ?: return null
        val encodedVersion = java.net.URLEncoder.encode("4.7.1", "UTF-8")
        // The downloads parameter is left out when appVersion is null.
        val downloadsParam = appVersion?.let { "&downloads=$it" } ?: ""
        // A failed request returns null and leaves the session alone.
        val reply = try { request("GET", "/v1/me?platform=android&version=$encodedVersion$downloadsParam") } catch (e: Throwable) { null }
            ?: return null
        // A 401 ends the session but keeps the library and the Spotify link.
        if (reply.first == 401) { clearSession(false); return null }
        if (reply.first != 200) return null
        // The apply throws unless both "user" and "group" are objects, so a non-null result lets
        // refreshUser read them with getJSONObject without further checks.
        val body = runCatching { JSONObject(reply.second).apply { getJSONObject("user"); getJSONObject("group") } }
            .getOrNull() ?: return null
        val updateJson = body.optJSONObject("update")
        updateState.value = updateJson?.let {
            UpdateInfo(it.optBoolean("required"), optNonBlankString("min_version", it), optNonBlankString("message", it))
        }
        return body
    }

    /** Joins the account's sync group through the plugin. */
    private suspend fun syncJoinAccount(group: JSONObject) {
        try {
            PlaybackStore.sendCommand("sync_join_account", JSONObject()
                .put("pairId", group.getString("pair_id")).put("key", group.getString("key")))
        } catch (e: Throwable) { }
        // Incremented even when the join fails.
        PlaybackStore.libraryRevision.value++
    }

    suspend fun refreshUser(appVersion: Int?) {
        val me = fetchMe(appVersion) ?: return
        prefs.edit().putString("user", me.getJSONObject("user").toString()).apply()
        currentUser.value = userFromJson(me.getJSONObject("user"))
        syncJoinAccount(me.getJSONObject("group"))
        // Keep the Spotify library fresh, but at most every 6 hours, not on every open.
        if (spotifyUrl.value != null
            && System.currentTimeMillis() - prefs.getLong("spotifyLast", 0) >= 6 * 3_600_000L) {
            syncSpotify()
        }
    }

    /**
     * Sign in with Google: the ID token goes to the server, which answers with
     * the session, the user and the group.
     */
    suspend fun signInWithGoogle(activity: Activity) {
        // Stops a second sign-in from starting while one is running. The finally clause always
        // clears the flag.
        if (signingIn.value) return
        signingIn.value = true
        signInError.value = null
        try {
            val option = GetGoogleIdOption()
            val credentialRequest = GetCredentialRequest(listOf(option))
            val credential = CredentialManager.create(activity).getCredential(activity, credentialRequest).credential
            if (credential is CustomCredential &&
                credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
                val idToken = GoogleIdTokenCredential.createFrom(credential.data).idToken
                val reply = request("POST", "/v1/auth/google", JSONObject()
                    .put("id_token", idToken).put("platform", "android").put("version", "4.7.1"),
                    authenticated = false)
                if (reply.first == 200) {
                    val body = JSONObject(reply.second)
                    sessionToken.value = body.getString("session")
                    prefs.edit().putString("session", sessionToken.value)
                        .putString("user", body.getJSONObject("user").toString()).apply()
                    currentUser.value = userFromJson(body.getJSONObject("user"))
                    syncJoinAccount(body.getJSONObject("group"))
                } else {
                    // Any error body containing "update_required" shows the update message instead
                    // of the verification one.
                    signInError.value = if (reply.second.contains("update_required"))
                        "Update Rewind to sign in." else "Rewind couldn't verify that Google account."
                }
            } else {
                signInError.value = "Google didn't sign you in. Try again."
            }
        } catch (e: GetCredentialCancellationException) {
            // No error message for this failure.
        } catch (e: Exception) {
            signInError.value = "Sign-in didn't finish: ${e.message ?: "try again"}"
        } finally {
            signingIn.value = false
        }
    }

    suspend fun syncSpotify() {
        val link = spotifyUrl.value ?: return
        // Ignores calls while a sync is running. The finally clause always clears the flag.
        if (syncing.value) return
        syncing.value = true
        try {
            val mine = list(PlaybackStore.sendCommandWithoutArgs("lib_playlists") as? JSONArray)
            val linked = mutableSetOf<String>() // sources of library playlists
            var fresh = 0; var updated = 0; var failed = 0
            // Update every library playlist that has a known source.
            for (libraryPlaylist in mine) {
                // Playlists without an id or without a known source are not updated here.
                val pid = optNonBlankString("id", libraryPlaylist) ?: continue
                val src = runCatching {
                    PlaybackStore.sendCommand("import_source", JSONObject().put("playlistId", pid)) as? String
                }.getOrNull() ?: continue
                linked.add(lastPathSegment(src))
                syncStatus.value = "Updating “${libraryPlaylist.optString("name")}”…"
                // A failed update counts as failed and does not stop the others.
                runCatching { PlaybackStore.sendCommand("import_update", JSONObject().put("playlistId", pid)) }
                    .onSuccess { if (pollImport { }?.optString("phase") == "done") updated++ else failed++ }
                    .onFailure { failed++ }
            }
            // Pull (or re-pull) the Spotify source, then stage what is not already here.
            syncStatus.value = "Reading your Spotify playlists…"
            // A result that is not a JSONObject throws here, and the catch below reports it.
            val source = PlaybackStore.sendCommand("import_read", JSONObject().put("link", link)) as JSONObject
            val found = list(source.optJSONArray("lists"))
            // Lists without a URL are matched by name against the library.
            val ours = mine.mapNotNull { optNonBlankString("name", it) }.toSet()
            // Picks are indices into found. A list with a URL is skipped when its last path
            // segment matches the source of a library playlist. A list with neither URL nor name
            // is always picked.
            val picks = found.indices.filter { i ->
                val url = optNonBlankString("url", found[i])
                if (url != null) lastPathSegment(url) !in linked
                else optNonBlankString("name", found[i])?.let { it !in ours } ?: true
            }
            if (picks.isNotEmpty()) {
                PlaybackStore.sendCommand("import_start", JSONObject().put("lists", JSONArray(picks)))
                // done = imported. Anything else counts as failed.
                if (pollImport { AppCallbacks(0)(it) }?.optString("phase") == "done") fresh = picks.size else failed += picks.size
            }
            // A partially failed sync is back-dated so the retry comes after half an hour, not six hours.
            val lag = if (failed == 0) 0L else 6 * 3_600_000L - 30 * 60_000L
            // Written on every completed pass, even when some playlists failed. Only the
            // back-dating changes.
            prefs.edit().putLong("spotifyLast", System.currentTimeMillis() - lag).apply()
            syncStatus.value = if (failed == 0)
                "Synced: $fresh new playlist${"" + if (fresh == 1) "" else "s"}, $updated updated."
            else "$failed playlist${"" + if (failed == 1) "" else "s"} couldn't sync " +
                "($fresh new, $updated updated). It will try again soon."
            // Say so when the profile has more playlists than Spotify listed.
            val total = source.optJSONObject("profile")?.optInt("total") ?: 0
            // total is 0 when there is no profile object, so this note appears only for profile
            // links.
            if (total > found.size) syncStatus.value += " Spotify shows only ${found.size} of your $total public playlists; paste the others' links to add them."
        } catch (e: Exception) {
            val errorText = e.message ?: ""
            syncStatus.value = when {
                "private" in errorText -> "That Spotify profile or playlist is private."
                "not_spotify" in errorText -> "That isn't a Spotify link. Paste your profile link (Share › Copy link to profile)."
                else -> "Couldn't sync Spotify: $errorText"
            }
        } finally {
            syncing.value = false
            PlaybackStore.libraryRevision.value++
        }
    }

    /** Lists the users from the server; empty on any failure. */
    suspend fun fetchUsers(): List<JSONObject> {
        val reply = try { request("GET", "/v1/users") } catch (e: Throwable) { null } ?: return emptyList()
        if (reply.first != 200) return emptyList()
        return runCatching { list(JSONObject(reply.second).optJSONArray("users")) }.getOrDefault(emptyList())
    }

    suspend fun pollImport(callback: (JSONObject) -> Unit): JSONObject? {
        var errs = 0
        // 7200 polls at one per second is about 2 hours. If no final phase arrives by then, the
        // result is null.
        repeat(7200) { // ~2 h cap
            delay(1000)
            val s = runCatching { PlaybackStore.sendCommandWithoutArgs("import_status") as? JSONObject }.getOrNull()
            // Give up only after 10 failed polls in a row.
            if (s == null) { if (++errs >= 10) return null; return@repeat }
            errs = 0
            callback(s)
            when (s.optString("phase")) {
                // Finished: return the final status.
                "done", "cancelled", "failed" -> return s
                // Confirm the review with a local import.
                "review" -> runCatching {
                    PlaybackStore.sendCommand("import_create",
                        JSONObject().put("options", JSONObject().put("local", true)))
                }
            }
        }
        return null
    }
}

/** The Spotify link as the import screen reads it; link, sync and unlink are actionRunner cases 25, 23 and 24. */
object SpotifySync {
    val linkedUser get() = SessionManager.spotifyUrl
    val status get() = SessionManager.syncStatus
    val syncing get() = SessionManager.syncing

    fun link(profileLink: String) = ActionRunner(mutableStateOf(profileLink), 25)()
    fun syncNow() = ActionRunner(mutableStateOf(false), 23)()
    fun unlink() = ActionRunner(mutableStateOf(false), 24)()
}
