/*
 * Pairs a play record with its sent count and a done flag.
 */
package app.library

data class PlayEntry(val play: PlayRecord, val sent: Int, val done: Boolean) {
    override fun toString(): String = "Entry(play=$play, sent=$sent, done=$done)"
}
