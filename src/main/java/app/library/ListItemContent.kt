package app.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.library.PlaybackController.TrackRow

/**
 * Item content of the Home chip row (kind 0: arg is the selected params state) and of the upcoming
 * queue (any other kind: arg is the playback state).
 */
class ListItemContent(
    private val viewList: List<*>,
    private val arg: Any?,
    private val kind: Int,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        when (kind) {
            0 -> {
                val selectedState = arg as MutableState<String?>
                val option = viewList[index] as ChipItem
                val label = option.title
                val selected = selectedState.value == option.params
                // Rebuilt when the option changes so the click always selects the option now
                // shown at this index.
                val onClick = remember(option) { { selectedState.value = option.params } }
                SectionLabel(label, selected, onClick)
            }
            else -> {
                val viewState = arg as Playback
                val song = viewList[index] as Track
                // Rebuilt when the index or the view state instance changes. The rows are the
                // tracks after the current one, so row 0 is queue index viewState.index + 1.
                val onClick: () -> Unit = remember(index, viewState) {
                    { PlaybackController.launchEngineCommand("play_index", jsonObjectOf("index" to viewState.index + 1 + index)) }
                }
                TrackRow(song, false, null, onClick)
            }
        }
    }
}
