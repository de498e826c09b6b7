package app.library

// RewindScreenContent: Compose restart lambdas merged into one class (they re-enter RewindBody,
// the song list and PlaylistScreen with the captured arguments); the composables they re-enter
// are built in source form and nothing constructs this class.
/**
 * Composable content picked by the constructor that was used:
 *
 *  - [UPDATE_GATE] — the forced-update gate.
 *  - [SONG_LIST] — the song list.
 *  - [TRACK_ROW] — a single track row.
 */
class RewindScreenContent private constructor(
    private val mode: Int,
    private val info: Any?,
    private val label: Any?,
    private val uiState: Any?,
    private val context: Any?,
) {
    // UPDATE_GATE
    constructor(info: UpdateInfo?, label: String, uiState: MutableState<UpdateState>, context: Context) :
        this(UPDATE_GATE, info, label, uiState, context)

    // SONG_LIST
    constructor(title: String, tracks: PlaybackState3, onPlay: Block2, alternate: Block2) :
        this(SONG_LIST, tracks, title, onPlay, alternate)

    // TRACK_ROW
    constructor(track: MediaItem, isOnline: PlaybackState3, onTapRow: ActionCallback, onLike: ActionCallback) :
        this(TRACK_ROW, track, isOnline, onTapRow, onLike)

    /**
     * Each branch casts the fields back to the types its constructor stored, so a field filled in
     * the wrong order fails here with a ClassCastException.
     */
    @Composable
    fun Content() {
        when (mode) {
            UPDATE_GATE -> RewindBody(
                info as UpdateInfo?, label as String,
                uiState as MutableState<UpdateState>, context as Context,
            )
            // SONG_LIST stores its arguments shifted: tracks sit in info, title in label, onPlay
            // in uiState and alternate in context.
            SONG_LIST -> @Suppress("UNCHECKED_CAST") showSongList(
                title = label as String,
                tracks = info as PlaybackState3,
                onPlay = uiState as Block2,
                alternate = context as Block2,
            )
            else -> PlaylistScreen(
                track = info as MediaItem,
                likedPreview = label as PlaybackState3,
                onTapRow = uiState as ActionCallback,
                onLike = context as ActionCallback,
            )
        }
    }

    /**
     * Any mode other than UPDATE_GATE or SONG_LIST falls to the track-row branch.
     */
    private companion object {
        const val UPDATE_GATE = 0
        const val SONG_LIST = 1
        const val TRACK_ROW = 2
    }
}
