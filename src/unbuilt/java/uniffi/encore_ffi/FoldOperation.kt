/*
 * A two-argument function whose behaviour mode selects. Modes 0 to 17 cast the arguments to a Long
 * and a UniffiRustCallStatus and return the result of the matching EncoreCore complete function.
 * Mode 18 joins elements into a comma-separated string. Any other mode looks the element's key up
 * in an h and combines the element with what it finds through b_2.
 */
package uniffi.encore_ffi

import e9.e_2
import v8.b_2
import v8.d_2
import v8.f_2
import v8.h
import v8.i_2

class FoldOperation(
    @JvmField val mode: Int
): e_2<Any, Any, Any> {
    override fun invoke(first: Any, second: Any): Any {
        return when (mode) {
            // These casts throw ClassCastException if the caller passes other types, and the same
            // holds in every branch.
            0 -> EncoreCore.completeLikedSongs(first as Long, second as UniffiRustCallStatus)
            1 -> EncoreCore.completeSetRepeat(first as Long, second as UniffiRustCallStatus)
            2 -> EncoreCore.completeCreatePlaylist(first as Long, second as UniffiRustCallStatus)
            3 -> EncoreCore.completeAlbumJson(first as Long, second as UniffiRustCallStatus)
            4 -> EncoreCore.completePlaylistsJson(first as Long, second as UniffiRustCallStatus)
            5 -> EncoreCore.completeArtistJson(first as Long, second as UniffiRustCallStatus)
            6 -> EncoreCore.completePlaylistJson(first as Long, second as UniffiRustCallStatus)
            7 -> EncoreCore.completeSearch(first as Long, second as UniffiRustCallStatus)
            8 -> EncoreCore.completePrevTrack(first as Long, second as UniffiRustCallStatus)
            9 -> EncoreCore.completeAddToPlaylist(first as Long, second as UniffiRustCallStatus)
            10 -> EncoreCore.completeSeek(first as Long, second as UniffiRustCallStatus)
            11 -> EncoreCore.completeSearchAllJson(first as Long, second as UniffiRustCallStatus)
            12 -> EncoreCore.completeAddToQueue(first as Long, second as UniffiRustCallStatus)
            13 -> EncoreCore.completeSettingsJson(first as Long, second as UniffiRustCallStatus)
            14 -> EncoreCore.completeQueueJson(first as Long, second as UniffiRustCallStatus)
            15 -> EncoreCore.completeTogglePause(first as Long, second as UniffiRustCallStatus)
            16 -> EncoreCore.completeUnlike(first as Long, second as UniffiRustCallStatus)
            17 -> EncoreCore.completeInvoke(first as Long, second as UniffiRustCallStatus)
            18 -> {
                val acc = first as String
                val element = second as f_2
                // Example: acc "" with element x gives "x"; acc "x" with element y gives "x, y".
                if (acc.isEmpty()) {
                    element.toString()
                } else {
                    acc + ", " + element
                }
            }
            else -> {
                val acc = first as h
                val element = second as f_2
                val cell = acc.i(element.key)
                // When the lookup returns i_2.l, compared by identity, the element comes back
                // unchanged.
                if (cell === i_2.l) {
                    element
                } else {
                    val above = cell.v(d_2.l) as v8.e_2?
                    if (above == null) {
                        // When v finds nothing, the element is paired with the looked-up cell.
                        b_2(element, cell)
                    } else {
                        val below = cell.i(d_2.l)
                        // If above exists but i(d_2.l) returns i_2.l, the result is above then
                        // element; otherwise element is nested with below inside the outer b_2.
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
