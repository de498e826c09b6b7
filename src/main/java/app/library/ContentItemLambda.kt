package app.library

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class ContentItemLambda(
    private val content: (Any?) -> Unit,
    private val state: MutableState<List<Any?>?>,
    private val mode: Int
) {
    @Composable
    fun Content() {
        // Mode 0 puts a loader under the search results until state is set; any other mode hands
        // state to showItemsList, even while null.
        when (mode) {
            0 -> {
                Column {
                    SearchResults(onItemClick = content)
                    // Nothing loaded yet.
                    if (state.value == null) {
                        showLoadingScreen()
                    }
                }
            }
            else -> {
                showItemsList(state.value, content)
            }
        }
    }
}
