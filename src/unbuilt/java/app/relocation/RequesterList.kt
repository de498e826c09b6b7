package app.relocation

import app.collection.GrowableArray
import app.geometry.Bounds
import app.layout.ViewRelocation

class RequesterList {
    val followers = GrowableArray(arrayOfNulls<RequesterNode>(16))

    /** Asks every registered node, in order, to bring [rect] into view. */
    suspend fun play(rect: Bounds) {
        val vector = followers
        // The size and backing array are read once, so nodes added while this loop is suspended
        // are not visited.
        val size = vector.size
        val content = vector.content
        for (i in 0 until size) {
            ViewRelocation.bringIntoView(content[i] as RequesterNode, rect)
        }
    }
}
