/*
 * Fetches home screen data by sending argument-free commands to PlaybackStore, turning each JSON
 * array reply into a list and writing it into a MutableState output. On failure, playlists become
 * an empty list, and quick picks and mixes keep their previous value. Moods guard only the fetch,
 * since their parsing runs outside runCatching.
 */
package app.library

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import org.json.JSONArray

internal suspend fun loadPlaylists(output: MutableState<List<Pair<String, String>>>) {
	// Entries without a non-blank id are dropped, and a missing name becomes the empty string
	// through optString.
	val result = runCatching {
		(PlaybackStore.sendCommandWithoutArgs("lib_playlists") as? JSONArray).toObjectList()
			.mapNotNull { entry -> optNonBlankString("id", entry)?.let { it to entry.optString("name") } }
	}
	output.value = result.getOrNull() ?: emptyList()
}

internal suspend fun loadMoods(output: MutableState<List<Pair<String, List<Pair<String, Color>>>>>) {
	val result = runCatching {
		PlaybackStore.sendCommandWithoutArgs("get_moods") as? JSONArray
	}
	val moods = result.getOrNull().toObjectList()
		.map { entry ->
			val title = entry.optString("title")
			val colors = entry.optJSONArray("items").toObjectList().map { item ->
				// Keeps only the last six hex digits; falls back to the default color.
				val color = optNonBlankString("color", item)?.let { colorText ->
					runCatching {
						val hex = colorText.removePrefix("#").removePrefix("0x")
							.let { if (it.length > 6) it.takeLast(6) else it }
						Color(android.graphics.Color.parseColor("#$hex"))
					}.getOrNull()
				} ?: AccountScreens.subtitleColor
				item.optString("title") to color
			}
			title to colors
		}
	output.value = moods
}

internal suspend fun loadQuickPicks(output: MutableState<List<MediaItem>>) {
	val result = runCatching {
		(PlaybackStore.sendCommandWithoutArgs("sona_quick_picks") as? JSONArray).toObjectList()
			.mapNotNull { entry ->
				optNonBlankString("video_id", entry)?.let { id ->
					MediaItem("song", id, entry.optString("title"), entry.optString("artists"), optNonBlankString("thumbnail", entry), entry)
				}
			}
	}
	// A failed fetch keeps the quick picks already shown instead of clearing them.
	output.value = (result.getOrNull() ?: output.value)
}

internal suspend fun loadMixes(output: MutableState<List<Track>>) {
	val result = runCatching {
		(PlaybackStore.sendCommandWithoutArgs("sona_mixes") as? JSONArray).toObjectList()
			.mapNotNull { it.parseSong() }
	}
	output.value = (result.getOrNull() ?: output.value)
}
