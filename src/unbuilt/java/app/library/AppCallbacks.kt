/*
 * Adds more cases to the callback dispatcher, most of them forwarding the argument to an
 * EncoreCore helper. Free helpers take a Long, lift helpers a RustBuffer.ByValue, and ignore
 * helpers Unit. A case whose argument has the wrong type throws ClassCastException at its cast.
 */
package app.library

import android.content.res.Resources
import uniffi.encore_ffi.EncoreCore
import uniffi.encore_ffi.RustBuffer
            /**
             * Cases 1 and 2 ignore the argument and build the same result.
             */
            1 -> return a0.c_2(g9.a_2.a(2))
            2 -> return a0.c_2(g9.a_2.a(2))
            7 -> {
                // The cast only checks the type; the case then returns true.
                p as Resources
                return true
            }
            /**
             * Returns true exactly when the argument is null.
             */
            8 -> return p == null
            /**
             * The first cast throws on a wrong type, while as? gives null instead of throwing.
             */
            9 -> return (p as v8.f_2) as? n9.p_2
            10 -> return EncoreCore.liftInvoke(p as RustBuffer.ByValue)
            11 -> return EncoreCore.freeSetSetting(p as Long)
            12 -> return EncoreCore.ignoreSetSetting(p as Unit)
            13 -> return EncoreCore.freeResolveStream(p as Long)
            14 -> return EncoreCore.liftResolveStream(p as RustBuffer.ByValue)
            15 -> return EncoreCore.freeNextTrack(p as Long)
            16 -> return EncoreCore.ignoreNextTrack(p as Unit)
            17 -> return EncoreCore.freePlay(p as Long)
            18 -> return EncoreCore.ignorePlay(p as Unit)
            19 -> return EncoreCore.freePlayIndex(p as Long)
            20 -> return EncoreCore.ignorePlayIndex(p as Unit)
            21 -> return EncoreCore.freeToggleShuffle(p as Long)
            22 -> return EncoreCore.ignoreToggleShuffle(p as Unit)
            23 -> return EncoreCore.freeLikedSongs(p as Long)
            24 -> return EncoreCore.liftLikedSongsJson(p as RustBuffer.ByValue)
            25 -> return EncoreCore.freeSetRepeat(p as Long)
            26 -> return EncoreCore.freeLike(p as Long)
            27 -> return EncoreCore.ignoreSetRepeat(p as Unit)
            28 -> return EncoreCore.freeCreatePlaylist(p as Long)
            else -> return EncoreCore.liftCreatePlaylist(p as RustBuffer.ByValue)
