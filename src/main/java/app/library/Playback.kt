/*
 * Snapshot of the player: track, play and load flags, position, duration, queue and index.
 */
package app.library

/** Current playback state. */
data class Playback(
    val track: Track?,
    val playing: Boolean,
    val loading: Boolean,
    val position: Double,
    val duration: Double,
    val queue: List<Track>,
    val index: Int,
) {
    val isPlaying get() = playing
}
