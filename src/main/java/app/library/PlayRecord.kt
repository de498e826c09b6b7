/*
 * Holds one played track; key joins id and playedAt with a pipe.
 */
package app.library

data class PlayRecord(
    val id: String,
    val title: String,
    val artist: String,
    val album: String?,
    val duration: Int,
    val playedAt: Long,
    val source: String,
    val seconds: Double,
) {
    fun key(): String = "$id|$playedAt"
}
