package app.library

data class PlayRecord(
    val id: String,
    val title: String,
    val artist: String,
    val album: String?,
    val dur: Int,
    val at: Long,
    val src: String,
    val secs: Double,
) {
    /**
     * Adding the play time keeps repeat plays of one track apart: id "a" played at 10 and at 20
     * gives "a|10" and "a|20".
     */
    fun key(): String = "$id|$at"
}
