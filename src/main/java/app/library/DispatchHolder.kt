package app.library

/** One playlist import to report to the server. */
data class ImportEntry(val source: String, val name: String, val tracks: Int, val at: Long, val platform: String)

/** PlaySync's pending listens (by PlayRecord.key) and imports. */
class DispatchHolder {
    val plays = LinkedHashMap<String, PlayEntry>()
    val imports = mutableListOf<ImportEntry>()

    /** Stores the play's latest length, keeping what was already sent; a play that is no longer playing is done. */
    fun recordPlay(track: PlayRecord, playing: Boolean) {
        plays[track.key()] = PlayEntry(track, plays[track.key()]?.sent ?: 0, !playing)
    }
}

typealias SubmitResult = ResultCode
