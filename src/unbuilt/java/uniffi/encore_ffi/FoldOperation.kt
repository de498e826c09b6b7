package uniffi.encore_ffi

import e9.e_2
import v8.b_2
import v8.d_2
import v8.f_2
import v8.h
import v8.i_2

/**
 * One callable is shared by many call sites. The mode picks the branch, and any mode other than 0
 * to 18 falls to the last branch.
 */
class FoldOperation(
    @JvmField val mode: Int
): e_2<Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any): Any {
        return when (mode) {
            // Modes 0 to 17 cast their arguments to a Long handle and a call status and forward
            // them to the matching completion. Other argument types throw ClassCastException.
            0 -> EncoreCore.completeLikedSongs(p1 as Long, p2 as UniffiRustCallStatus)
            1 -> EncoreCore.completeSetRepeat(p1 as Long, p2 as UniffiRustCallStatus)
            2 -> EncoreCore.completeCreatePlaylist(p1 as Long, p2 as UniffiRustCallStatus)
            3 -> EncoreCore.completeAlbumJson(p1 as Long, p2 as UniffiRustCallStatus)
            4 -> EncoreCore.completePlaylistsJson(p1 as Long, p2 as UniffiRustCallStatus)
            5 -> EncoreCore.completeArtistJson(p1 as Long, p2 as UniffiRustCallStatus)
            6 -> EncoreCore.completePlaylistJson(p1 as Long, p2 as UniffiRustCallStatus)
            7 -> EncoreCore.completeSearch(p1 as Long, p2 as UniffiRustCallStatus)
            8 -> EncoreCore.completePrevTrack(p1 as Long, p2 as UniffiRustCallStatus)
            9 -> EncoreCore.completeAddToPlaylist(p1 as Long, p2 as UniffiRustCallStatus)
            10 -> EncoreCore.completeSeek(p1 as Long, p2 as UniffiRustCallStatus)
            11 -> EncoreCore.completeSearchAllJson(p1 as Long, p2 as UniffiRustCallStatus)
            12 -> EncoreCore.completeAddToQueue(p1 as Long, p2 as UniffiRustCallStatus)
            13 -> EncoreCore.completeSettingsJson(p1 as Long, p2 as UniffiRustCallStatus)
            14 -> EncoreCore.completeQueueJson(p1 as Long, p2 as UniffiRustCallStatus)
            15 -> EncoreCore.completeTogglePause(p1 as Long, p2 as UniffiRustCallStatus)
            16 -> EncoreCore.completeUnlike(p1 as Long, p2 as UniffiRustCallStatus)
            17 -> EncoreCore.completeInvoke(p1 as Long, p2 as UniffiRustCallStatus)
            // Joins elements with ", " and no leading separator. Folding "" with a and then b
            // gives "a, b".
            18 -> {
                val acc = p1 as String
                val element = p2 as f_2
                if (acc.isEmpty()) {
                    element.toString()
                } else {
                    acc + ", " + element
                }
            }
            else -> {
                val acc = p1 as h
                val element = p2 as f_2
                val cell = acc.i(element.key)
                // Compares by identity, not by equals. On a match, the element is returned alone.
                if (cell === i_2.l) {
                    element
                } else {
                    val above = cell.v(d_2.l) as v8.e_2?
                    if (above == null) {
                        b_2(element, cell)
                    } else {
                        val below = cell.i(d_2.l)
                        // When both above and below exist, element is nested between them.
                        if (below === i_2.l) {
                            b_2(above, element)
                        } else {
                            b_2(above, b_2(element, below))
                        }
                    }
                }
            }
        }
    }
}
