/*
 * Stores a list, a start index and a label, then plays them through playTracks when invoked. The
 * first constructor reads the list from a Compose MutableState at call time and passes the Item's
 * title and kind; the second takes a fixed list and label and passes no kind.
 */
package app.library

import androidx.compose.runtime.MutableState

class QueueInsertAction : () -> Unit {
    private val index: Int
    private val payload: Any?
    private val item: Any?
    private val mode: Int

    constructor(index: Int, item: Item, state: MutableState<out List<*>?>, mode: Int) {
        this.mode = mode
        this.index = index
        this.item = item
        this.payload = state
    }

    constructor(playlist: List<*>, index: Int, payload: String) {
        this.mode = 2
        this.item = playlist
        this.index = index
        this.payload = payload
    }

    override fun invoke() {
        when (mode) {
            0 -> {
                // The state must hold a non-null list when invoked, or the !! throws.
                val list = ((payload as MutableState<*>).value as List<*>?)!!
                val entry = item as Item
                playTracks(list, index, entry.title, entry.kind)
            }
            1 -> {
                val list = ((payload as MutableState<*>).value as List<*>?)!!
                val entry = item as Item
                playTracks(list, index, entry.title, entry.kind)
            }
            else -> playTracks(item as List<*>, index, payload as String, null)
        }
    }
}
