@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.core

import android.app.Activity
import android.content.Context
import android.widget.Magnifier
import app.sona.music.MainActivity
import app.sona.music.PlaybackService
import concurrent.CoroutineBuilders
import errors.UnreachableError
import flows.EventFlow
import gestures.Gestures
import interaction.FrameCallbacks
import interaction.GestureNode
import interaction.MagnifierNode
import interaction.PressTracker
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import org.json.JSONObject
import app.library.AvailableState
import app.library.FullScreenToggle
import app.library.PlaybackEffect
import app.library.PlaybackStore
import player.PlayerTask
import app.library.SessionManager
import player.SyncManager
import player.Track
import player.TrackParser
import player.UiEventBus
import runtime.ComposeRuntime
import runtime.FrameAction
import scope.ScopeHolder
import state.AtomicHolder
import uniffi.encore_ffi.EncoreCore
import uniffi.encore_ffi.Song
import widgets.RefCollector

/**
 * A single suspend lambda class serves twelve coroutine bodies, chosen by kind. captured holds the
 * one value each body needs and is cast back to its type per kind, so a kind paired with a value
 * of the wrong type fails with ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
class BackgroundTask(
    val captured: Any?,
    completion: Continuation<*>?,
    val kind: Int,
) : SuspendLambda(2, completion as Continuation<Any?>?), (Any?, Any?) -> Any? {
    // Resume point of the state machine; for kind 0 it holds the page index instead.
    var label = 0

    constructor(
        listState: ScrollableListState,
        page: Int,
        completion: Continuation<*>?,
    ) : this(listState, completion, 0) {
        label = page
    }

    /**
     * Each run gets a fresh instance with the same captured value and kind, starting at label 0.
     * The exception is kind 0, which keeps its page. Any kind above 10 is rebuilt as kind 11.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        when (kind) {
            0 -> BackgroundTask(captured as ScrollableListState, label, completion)
            1 -> BackgroundTask(captured as String, completion, 1)
            2 -> BackgroundTask(captured as MainActivity, completion, 2)
            3 -> BackgroundTask(captured as Activity, completion, 3)
            4 -> BackgroundTask(captured as Context, completion, 4)
            5 -> BackgroundTask(captured as PlaybackService, completion, 5)
            6 -> BackgroundTask(captured as AtomicHolder, completion, 6)
            7 -> BackgroundTask(captured as Function1<*, *>, completion, 7)
            8 -> BackgroundTask(captured as ScopeHolder, completion, 8)
            9 -> BackgroundTask(captured as PressTracker, completion, 9)
            10 -> BackgroundTask(captured as GestureNode, completion, 10)
            else -> BackgroundTask(captured as MagnifierNode, completion, 11)
        }

    /**
     * The body runs on the new instance, never on this one. Kinds 2 and 5, and any kind above 10,
     * always report COROUTINE_SUSPENDED whatever their body returned. Kind 0 always yields Unit.
     */
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val task = create(scope, continuation as Continuation<*>) as BackgroundTask
        return when (kind) {
            0 -> {
                task.invokeSuspend(Result.success(Unit))
                Unit
            }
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
     * Each branch sets label before its suspending call, so a resume enters the right branch. Each
     * branch calls getOrThrow first, so a failure passed in on resume is rethrown here.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                result.getOrThrow()
                val listState = captured as ScrollableListState
                val page = label
                val position = listState.scrollPosition
                // Item animations are reset only when the target differs from the current index or
                // the offset is nonzero. Requesting the spot already shown leaves them running.
                if (position.index.intValue != page || position.scrollOffset.intValue != 0) {
                    listState.itemAnimator.reset()
                }
                position.requestPosition(page, 0)
                position.lastKnownKey = null
                // remeasurement may be null; then nothing is remeasured here.
                listState.remeasurement?.remeasure()
                return Unit
            }
            1 -> {
                val songs: Any?
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val core = PlaybackStore.core.value as EncoreCore
                        val query = captured as String
                        label = 1
                        // search suspends, so it is called with this continuation directly.
                        val search = EncoreCore::search as (EncoreCore, String, Boolean, Continuation<Any?>) -> Any?
                        songs = search(core, query, true, this)
                        if (songs === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    // On resume, result holds the search output, or the failure getOrThrow
                    // rethrows.
                    1 -> songs = result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return mapSongs(songs as Iterable<Song>)
            }
            2 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val events = UiEventBus.events
                        val activity = captured as MainActivity
                        val toggle = FullScreenToggle(activity)
                        label = 1
                        events.collect(toggle, this)
                        return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        result.getOrThrow()
                        throw UnreachableError()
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
                        if (SessionManager.signInWithGoogle(activity, this) === COROUTINE_SUSPENDED) {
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
                        val syncing = SyncManager.syncing()
                        label = 1
                        // Joining first means fileCallback reads the state after the current sync
                        // finishes.
                        if (syncing.join(this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // A null state or any type other than AvailableState skips the callback.
                val state = SyncManager.state.value as? AvailableState
                if (state != null) {
                    val context = captured as Context
                    SyncManager.fileCallback(state.data, context)
                }
                return Unit
            }
            5 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val events = PlaybackStore.events
                        val effect = PlaybackEffect(0, captured as PlaybackService)
                        label = 1
                        events.collect(effect, this)
                        return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        result.getOrThrow()
                        throw UnreachableError()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            6 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val holder = captured as AtomicHolder
                        label = 1
                        // On a normal resume at label 1 the body just returns Unit; any failure
                        // from the scoped block is rethrown there.
                        val outcome = CoroutineBuilders.scoped(PlayerTask(holder, null, 2), this)
                        if (outcome === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            7 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        label = 1
                        // 16 ms is about one frame at 60 Hz (1000 / 60 ≈ 16.7). After the delay
                        // the callback gets System.nanoTime(), which is in nanoseconds, not
                        // milliseconds.
                        if (CoroutineBuilders.delay(16L, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val onFrame = captured as (Long) -> Any?
                return onFrame.invoke(System.nanoTime())
            }
            8 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val holder = captured as ScopeHolder
                        val block = holder.block
                        label = 1
                        if (block.invoke(holder, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            9 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // These three values are created anew on every run and handed to the
                        // collector.
                        val first = kotlin.jvm.internal.v_2()
                        val second = kotlin.jvm.internal.v_2()
                        val third = kotlin.jvm.internal.v_2()
                        val tracker = captured as PressTracker
                        val flow = tracker.interactions.flow
                        val collector = RefCollector(first, second, third, tracker, 2)
                        label = 1
                        // As with kind 2, this body always reports suspension. A normal resume at
                        // label 1 returns Unit.
                        EventFlow.collect(flow, collector, this)
                        return COROUTINE_SUSPENDED
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            10 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val node = captured as GestureNode
                        label = 1
                        if (Gestures.detect(node, null, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            else -> {
                // label 0 is the first entry, 1 is a resume after a signal, and 2 is a resume
                // after a frame. Resuming at 2 does the update that the frame wait was for.
                val node = captured as MagnifierNode
                val resumedLabel = label
                when (resumedLabel) {
                    0, 1 -> result.getOrThrow()
                    2 -> {
                        result.getOrThrow()
                        val holder = node.magnifierHolder
                        if (holder != null) {
                            (holder.m as Magnifier).update()
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // After a signal, go straight into the loop. From label 0 or 2, first wait for a
                // signal, unless signals is null.
                if (resumedLabel != 1) {
                    val signals = node.signals
                    if (signals != null) {
                        label = 1
                        if (signals.receive(this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                // Refreshes the magnifier every frame while shown, otherwise waits for the next signal.
                while (true) {
                    // label 2 is set before waiting for the frame, so the resume lands in the
                    // update branch above.
                    if (node.magnifierHolder != null) {
                        label = 2
                        if (ComposeRuntime.frameClock(context)
                                .withFrame(FrameAction(FrameCallbacks.NO_OP, 0), this) === COROUTINE_SUSPENDED
                        ) {
                            // Breaking out returns COROUTINE_SUSPENDED; the loop resumes through
                            // label 1 or 2.
                            break
                        }
                        val holder = node.magnifierHolder
                        if (holder != null) {
                            (holder.m as Magnifier).update()
                        }
                    }
                    val signals = node.signals
                    if (signals != null) {
                        label = 1
                        if (signals.receive(this) === COROUTINE_SUSPENDED) {
                            break
                        }
                    }
                }
                // This is reached only by suspending; this body never returns a value.
                return COROUTINE_SUSPENDED
            }
        }
    }

    /**
     * A song that TrackParser maps to null is dropped, so the list can be shorter than the input;
     * order is kept. Malformed JSON makes JSONObject throw JSONException, which ends the search
     * body.
     */
    private fun mapSongs(songs: Iterable<Song>): ArrayList<Track> {
        val tracks = ArrayList<Track>()
        for (song in songs) {
            val track = TrackParser.parse(JSONObject(song.json))
            if (track != null) {
                tracks.add(track)
            }
        }
        return tracks
    }
}
