/*
 * Renders a Compose screen picked by mode: mode 0 shows a search field that sends query changes to
 * content, and any other mode shows the items held in state.
 */
package app.library

import app.library.AccountScreens.showItemsList
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.library.AccountScreens.showLoadingScreen

private class ContentItemLambda(
    private val content: (Any?) -> Unit,
    private val state: MutableState<List<MediaItem>?>,
    private val mode: Int
) {
    @Composable
    fun Content() {
        when (mode) {
            0 -> {
                Column {
                    SearchField(onQueryChange = content)
                    // Nothing loaded yet.
                    if (state.value == null) {
                        showLoadingScreen()
                    }
                }
            }
            else -> {
                // Passes state.value as it is, so this branch hands on null when nothing has
                // loaded yet.
                showItemsList(state.value, content)
            }
        }
    }
}
