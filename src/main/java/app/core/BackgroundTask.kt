/*
 * Runs one of several small coroutine bodies, chosen by kind, over a single captured value: a song
 * search turned into tracks, collecting a full-screen setting or a status-chip flag into handlers,
 * a Google sign-in, and an update check followed by an install. invoke builds a fresh copy through
 * create and drives it with invokeSuspend, which resumes from label each time a suspending call
 * completes. label must be set before each suspending call, because the resumed call reads it to
 * know which step to continue. The captured value is cast to the type its kind expects, so a
 * mismatched pairing fails with a ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.core

import android.app.Activity
import android.content.Context
import app.sona.music.MainActivity
import app.sona.music.PlaybackService
import kotlin.KotlinNothingValueException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject
import app.library.AvailableState
import app.library.FullScreenToggle
import app.library.PlaybackEffect
import app.library.PlaybackStore
import app.library.SessionManager
import app.library.RewindUpdater
import app.library.PlaybackSettings
import app.library.Track
import app.library.parseSong
import uniffi.encore_ffi.EncoreCore
import uniffi.encore_ffi.Song

/**
 * A two-argument suspend lambda whose body is selected by kind; captured is the per-instance input
 * that each body casts to its own type.
 */
@Suppress("UNCHECKED_CAST")
class BackgroundTask(
    val captured: Any?,
    completion: Continuation<*>?,
    val kind: Int,
) : SuspendLambda(2, completion as Continuation<Any?>?), (Any?, Any?) -> Any? {
    // Resume point of the state machine; for kind 0 it holds the page index instead.
    var label = 0


    /**
     * Copies keep captured and kind but start with label 0, so every run of the same lambda begins
     * at its first step; the casts make a wrong captured type fail here rather than mid-run.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        when (kind) {
            1 -> BackgroundTask(captured as String, completion, 1)
            2 -> BackgroundTask(captured as MainActivity, completion, 2)
            3 -> BackgroundTask(captured as Activity, completion, 3)
            4 -> BackgroundTask(captured as Context, completion, 4)
            5 -> BackgroundTask(captured as PlaybackService, completion, 5)
            else -> BackgroundTask(captured, completion, kind)
        }

    /**
     * Starts a new run on a copy, never on this instance. Kinds 2 and 5 report COROUTINE_SUSPENDED
     * whatever the body returned, and the other kinds from 1 to 10 return the body's own result,
     * either the finished value or COROUTINE_SUSPENDED.
     */
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val task = create(scope, continuation as Continuation<*>) as BackgroundTask
        return when (kind) {
            2, 5 -> {
                task.invokeSuspend(Result.success(Unit))
                COROUTINE_SUSPENDED
            }
            in 1..10 -> task.invokeSuspend(Result.success(Unit))
            else -> {
                task.invokeSuspend(Result.success(Unit))
                COROUTINE_SUSPENDED
            }
        }
    }

    /**
     * Each branch is a small state machine: label 0 does the work and sets label 1 before
     * suspending, label 1 rethrows a failed result or takes the resumed value, and any other label
     * means resume came before a start and throws.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            1 -> {
                val songs: Any?
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // The core value is cast with no null check, so a search while it is null
                        // throws.
                        val core = PlaybackStore.core.value as EncoreCore
                        val query = captured as String
                        label = 1
                        // search suspends, so it is called with this continuation directly.
                        val search = EncoreCore::search as (EncoreCore, String, Boolean, Continuation<Any?>) -> Any?
                        songs = search(core, query, true, this)
                        // A search that completes without suspending falls through with its list;
                        // otherwise the list arrives later through label 1.
                        if (songs === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> songs = result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // For example, three songs whose second one is rejected by parseSong give a
                // two-track list, and no songs give an empty list.
                return mapSongs(songs as Iterable<Song>)
            }
            2 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val events = PlaybackSettings.videoFullScreen
                        val activity = captured as MainActivity
                        val toggle = FullScreenToggle(activity)
                        label = 1
                        (events::collect as (FlowCollector<Boolean>, Continuation<Any?>) -> Any?)(toggle, this)
                        // Suspension is reported without checking what collect returned.
                        return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        result.getOrThrow()
                        // A failure is rethrown by getOrThrow first; a successful resume here is
                        // treated as impossible because the collection is not expected to end.
                        throw KotlinNothingValueException()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            3 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val activity = captured as Activity
                        label = 1
                        // If sign-in finishes without suspending, the branch falls through and
                        // returns Unit at once.
                        if ((SessionManager::signInWithGoogle as (Activity, Continuation<Any?>) -> Any?)(activity, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            4 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // startUpdateCheck hands back a Job, and joining it makes state be read
                        // only after that job ends.
                        val updateCheck = RewindUpdater.startUpdateCheck()
                        label = 1
                        if ((updateCheck::join as (Continuation<Any?>) -> Any?)(this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Only an AvailableState leads to installUpdate with its release; any other state,
                // including null, ends the task with Unit.
                val state = RewindUpdater.state.value as? AvailableState
                if (state != null) {
                    val context = captured as Context
                    RewindUpdater.installUpdate(state.release, context)
                }
                return Unit
            }
            5 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val events = PlaybackStore.statusChipEnabled
                        // Each emitted flag value is handed to a PlaybackEffect built around the
                        // captured service.
                        val effect = PlaybackEffect(0, captured as PlaybackService)
                        label = 1
                        (events::collect as (FlowCollector<Boolean>, Continuation<Any?>) -> Any?)(effect, this)
                        return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        result.getOrThrow()
                        // As with kind 2, only a failure is expected to resume here.
                        throw KotlinNothingValueException()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
        }
        // Any kind without a branch above completes immediately with Unit.
        return Unit
    }

    private fun mapSongs(songs: Iterable<Song>): ArrayList<Track> {
        val tracks = ArrayList<Track>()
        for (song in songs) {
            // Text that is not a valid JSON object makes JSONObject throw and ends the whole
            // mapping, while songs that parseSong turns into null are dropped and the rest keep
            // their order.
            val track = parseSong(JSONObject(song.json))
            if (track != null) {
                tracks.add(track)
            }
        }
        return tracks
    }
}
