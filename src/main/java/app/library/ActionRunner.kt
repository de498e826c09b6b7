/*
 * Turns an action id into a click handler that reads or writes one shared MutableState, setting
 * flags, counters, years, track lists or a Spotify link. Some handlers also start work on
 * PlaybackStore.scope. ActionRunner and StateAction accept a state of any type and pass it through
 * unchanged. Each branch casts the value to the type it expects, so a state of another type fails
 * only when clicked. Any id not matched sets the state to false.
 */
package app.library

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch

/** Click actions that update [state]; [actionId] picks which one. */
private fun actionRunner(
    state: MutableState<Any?>,
    actionId: Int,
): () -> Unit = {
    when (actionId) {
        0 -> state.value = true

        1 -> state.value = false

        2 -> state.value = false

        3 -> state.value = true

        4 -> state.value = false

        // Steps an Int counter by one, for example 4 becomes 5.
        5 -> state.value = (state.value as Int) + 1

        6 -> state.value = 0

        7 -> state.value = 1

        8 -> state.value = 2

        9 -> state.value = 3

        // Goes back one year only while above 2025, so 2026 becomes 2025 and 2025 stays.
        10 -> if ((state.value as Int) > 2025) state.value = (state.value as Int) - 1

        // Wrapped's Retry: the shown year's recap is asked for again.
        11 -> PlaybackStore.scope.launch { PlaySync.fetchWrapped(state.value as Int) }

        12 -> state.value = 3

        13 -> state.value = true

        14 -> state.value = false

        15 -> state.value =
            (state.value as List<Track>).shuffled()

        // A null list does nothing; otherwise each track id is sent in its own coroutine, so the
        // sends are not ordered.
        16 -> (state.value as List<Track>?)?.forEach { track ->
            PlaybackStore.scope.launch {
                PlaybackStore.sendCommandWithoutArgs(track.id)
            }
        }

        17 -> state.value = true

        18 -> state.value =
            (state.value as List<Track>).shuffled()

        19 -> state.value = null

        20 -> state.value = true

        21 -> state.value = true

        22 -> state.value = false

        // The sync starts only when the flag is false.
        23 -> if (state.value as Boolean == false) PlaybackStore.scope.launch {
            PlaybackStore.syncSpotify()
        }
        // Unlink Spotify; playlists already imported stay.
        24 -> if (state.value as Boolean == false) {
            SessionManager.spotifyUrl.value = null
            // apply() writes the preference in the background, while the in-memory link is cleared
            // at once.
            SessionManager.prefs.edit().remove("spotify").apply()
            SessionManager.syncStatus.value =
                "Spotify unlinked. Playlists already imported stay."
        }

        25 -> {
            // Surrounding spaces are trimmed, and a blank link changes nothing.
            val link = (state.value as String).trim()
            if (link.isNotEmpty()) {
                // Store the Spotify link and start a sync.
                SessionManager.spotifyUrl.value = link
                SessionManager.prefs.edit().putString("spotify", link).apply()
                PlaybackStore.scope.launch { PlaybackStore.syncSpotify() }
            }
        }

        26 -> state.value = false

        27 -> state.value = false

        28 -> state.value = 0

        else -> state.value = false
    }
}

/**
 * The unchecked cast lets any MutableState in; the type is checked only inside the chosen branch.
 */
@Suppress("UNCHECKED_CAST")
internal fun ActionRunner(state: MutableState<*>, actionId: Int) = actionRunner(state as MutableState<Any?>, actionId)

/**
 * Gives the same handler as ActionRunner.
 */
internal fun StateAction(state: MutableState<*>, actionId: Int) = ActionRunner(state, actionId)
