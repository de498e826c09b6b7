/*
 * Adapts one object to many callback interfaces, so each callback can be built from a kind code
 * and one captured payload. Each interface method casts the payload (and usually its argument) to
 * the types that callback needs; if a caller pairs a method with the wrong kind or payload, it
 * fails with a ClassCastException. accept, handle, run and invoke branch on kind, while the other
 * methods ignore it and serve a single use each. The only state outside the object is the shared
 * observer list, which unregister replaces while holding SnapshotGlobals.lock.
 */
package app.media

import android.media.session.MediaController
import android.os.RemoteException
import android.view.Surface
import app.analytics.AnalyticsObserver
import app.analytics.EventStamp
import app.captions.CueSet
import app.codec.CodecInfo
import app.codec.CodecUtil
import app.codec.ScoreProvider
import app.collect.FrozenCollection
import app.collect.FrozenList
import app.collect.FrozenListBuilder
import app.common.MediaTrackGroup
import app.common.MetadataRecord
import app.common.PlayerListener
import app.common.TrackFormat
import app.concurrent.CompletedFuture
import app.container.SeiMessageSink
import app.extractor.CaptionUtil
import app.extractor.StreamInfo
import app.extractor.TimestampConverter
import app.extractor.TrackSink
import app.helpers.CollectionHelpers
import app.playback.DecoderTally
import app.playback.PlaybackSnapshot
import app.result.ResultCallback
import app.runtime.ObservedState
import app.session.ActionButton
import app.session.ConnectionResult
import app.session.ControllerAction
import app.session.ControllerImpl
import app.session.ControllerRecord
import app.session.PlayerAction
import app.session.PlayerWrapper
import app.session.PositionSnapshot
import app.session.SessionCore
import app.session.SessionStub
import app.session.SessionTask
import app.session.SessionTokenInfo
import app.session.SessionUtils
import app.session.TaskResult
import app.shared.KeyedBuilder
import app.snapshot.SnapshotGlobals
import app.text.SubtitleCollector
import app.text.TimedCueEntry
import app.text.TimedCues
import app.trackselection.SelectorParameters
import app.trackselection.TrackCandidate
import app.trackselection.TrackInfoFactory
import app.ts.SeiReader
import app.util.ListenerEvent
import app.util.Logger
import app.util.Numbers
import app.util.ParsableBytes
import app.util.ValueSink
import java.io.IOException
import java.util.ArrayList

/** Shared callback implementation; [kind] selects the behaviour and [payload] holds its captured value. */
class TaggedDispatcher(@JvmField val kind: Int, @JvmField val payload: Any?) : ResultCallback, TrackInfoFactory, ValueSink, TimestampConverter, SeiMessageSink, ListenerEvent, ControllerAction, SessionTask, PlayerAction, ScoreProvider {
    /**
     * Keeps only loadData as the payload, under kind 13. invoke's kind 13 branch reads its
     * dataType. The event time, load event, error and canceled flag are not stored.
     */
    constructor(eventTime: EventStamp, loadEvent: LoadEventRecord, loadData: LoadRequestData, error: IOException, wasCanceled: Boolean) : this(13, loadData)
    /**
     * Stores data under kind 14; the event time and sample value are dropped.
     */
    constructor(eventTime: EventStamp, data: Any?, sample: Long) : this(14, data)
    /**
     * Stores the decoder tally under kind 12, which invoke adds into an AnalyticsObserver's
     * running totals.
     */
    constructor(eventTime: EventStamp, tally: DecoderTally) : this(12, tally)

    /**
     * Ignores kind and hands the SEI bytes for this timestamp to CaptionUtil, which writes them to
     * the reader's output sinks. The payload must be a SeiReader whose outputs array holds
     * TrackSink entries.
     */
    override fun consume(presentationTimeUs: Long, buffer: ParsableBytes) {
        val reader = payload as SeiReader
        CaptionUtil.consume(presentationTimeUs, buffer, reader.outputs as Array<TrackSink>)
    }

    /**
     * Kinds 3 and 4 expect TimedCues in argument. Every other kind treats the payload as a Surface
     * and argument as a PlayerWrapper.
     */
    override fun accept(argument: Any?) {
        when (kind) {
            3 -> {
                val collector = payload as SubtitleCollector
                val timedCues = argument as TimedCues
                // The entry keeps the cue set's start time, so later threshold checks compare in
                // microseconds.
                val entry = TimedCueEntry(timedCues.startTimeUs, androidx.lifecycle.o0_2.y(timedCues.cues, timedCues.durationUs))
                // The entry is stored whether or not it is emitted. With a threshold of 5,000,000
                // µs, a cue set starting at 4,000,000 µs is kept in groups but not emitted, while
                // one starting at 5,000,000 µs is also emitted.
                collector.groups.add(entry)
                val threshold = collector.thresholdUs
                // -9223372036854775807L marks an unset time
                if (threshold == -9223372036854775807L || timedCues.startTimeUs >= threshold) {
                    collector.emit(entry)
                }
            }

            4 -> {
                // Kind 4 only gathers cue sets into the caller's builder; nothing is emitted here.
                val listBuilder = payload as FrozenListBuilder
                val timedCues = argument as TimedCues
                listBuilder.add(timedCues)
            }

            else -> {
                // Every kind other than 3 and 4 lands here, so the payload must be a Surface and
                // the argument a PlayerWrapper.
                val surface = payload as Surface
                val player = argument as PlayerWrapper
                player.setSurface(surface)
            }
        }
    }

    /**
     * Makes one candidate per track in the group, passing track index i and support[i]. support
     * therefore needs at least group.length entries. A group of 3 tracks gives candidates for
     * indices 0, 1 and 2 in that order.
     */
    override fun create(rendererIndex: Int, group: MediaTrackGroup, support: IntArray): FrozenCollection {
        val parameters = payload as SelectorParameters
        val candidates = FrozenList.builder()
        for (i in 0 until group.length) {
            candidates.add(TrackCandidate(rendererIndex, group, i, parameters, support[i]))
        }
        return candidates.build()
    }

    override fun onResult(argument: Any?) {
        // The listener is read from the ObservedState when the result arrives, not when this
        // object is built, so the latest stored function gets the result.
        val listener = (payload as ObservedState).value as (Any?) -> Any?
        listener(argument)
    }

    override fun handle(controllerImpl: ControllerImpl) {
        when (kind) {
            15 -> {
                val params = payload as PositionSnapshot
                // A position update is dropped while disconnected or while sequences are still
                // pending, so it cannot overwrite state those replies will set.
                if (!controllerImpl.isConnected() || !controllerImpl.pendingSequences.isEmpty()) {
                    return
                }
                val current = controllerImpl.playerInfo.positionSnapshot
                // Only a strictly newer snapshot in the same period replaces the current one. If
                // the current eventTimeMs is 1000, a snapshot at 1200 is applied, while one at
                // 1000 or 900 is ignored.
                if (current.eventTimeMs < params.eventTimeMs && SessionUtils.inSamePeriod(params, current)) {
                    controllerImpl.playerInfo = controllerImpl.playerInfo.withPosition(params)
                }
            }

            else -> {
                val result = payload as ConnectionResult
                val currentToken = controllerImpl.token
                val owner = controllerImpl.controller
                // A non-null binder means a connection result was already applied. A repeat
                // releases the controller and changes no fields.
                if (controllerImpl.sessionBinder != null) {
                    Logger.warn("MCImplBase", "Cannot be notified about the connection result many times. Probably a bug or malicious app.")
                    owner.release()
                } else {
                    val binder = result.sessionBinder
                    val buttons = result.itemButtons
                    // The binder is set first, so a later result sees it and takes the release
                    // branch above.
                    controllerImpl.sessionBinder = binder

                    controllerImpl.sessionCommands = result.sessionCommands
                    controllerImpl.sessionPlayerCommands = result.sessionPlayerCommands
                    controllerImpl.playerCommands = result.playerCommands
                    // Runs after the two command fields above are assigned, because it intersects
                    // their new values.
                    controllerImpl.combinedCommands = ControllerImpl.intersectCommands(controllerImpl.sessionPlayerCommands, controllerImpl.playerCommands)
                    controllerImpl.customLayout = result.customLayout
                    controllerImpl.mediaButtons = result.mediaButtons
                    // Needs mediaButtons, customLayout, sessionCommands and combinedCommands
                    // already updated, so it must stay after those assignments.
                    controllerImpl.resolvedButtons = ControllerImpl.resolveButtons(controllerImpl.mediaButtons, controllerImpl.customLayout, controllerImpl.sessionCommands, controllerImpl.combinedCommands)

                    // buttons with a custom command (code 0) keyed by their action; the built result is not kept
                    val registry = KeyedBuilder(4)
                    var i = 0
                    while (i < buttons.size) {
                        val button = buttons[i] as ActionButton
                        val command = button.command
                        // Buttons with no command, or with a non-zero code, are left out.
                        if (command != null && command.code == 0) {
                            registry.put(command.action, button)
                        }
                        i++
                    }
                    registry.build()
                    controllerImpl.playerInfo = result.playerInfo

                    val platformToken = result.platformToken
                    // Falls back to the platform token of the requested session token when the
                    // result carries none. If both are null, no MediaController is created.
                    val token = platformToken ?: currentToken.impl.platformToken()
                    if (token != null) {
                        controllerImpl.platformController = MediaController(controllerImpl.context, token)
                    }
                    try {
                        // If the binder has already died, linkToDeath throws. The controller is
                        // then released, and connectedToken and notifyConnected are skipped.
                        result.sessionBinder.asBinder().linkToDeath(controllerImpl.deathRecipient, 0)
                    } catch (e: RemoteException) {
                        owner.release()
                        return
                    }

                    // Combines identity from the requested token (uid and package) with the
                    // version, binder and extras from the result.
                    controllerImpl.connectedToken = SessionTokenInfo(currentToken.impl.uid(), result.versionCode, result.interfaceVersion, currentToken.impl.packageName(), result.sessionBinder, result.tokenExtras, token)
                    // Connected listeners are told only after every field above is set.
                    owner.notifyConnected()
                }
            }
        }
    }

    override fun run(session: SessionCore, controller: ControllerRecord, sequence: Int): Any? {
        return when (kind) {
            // Kind 17 returns whatever sendButtons returns.
            17 -> {
                val buttons = payload as FrozenList
                session.sendButtons(controller, buttons)
            }

            else -> {
                val action = payload as PlayerAction
                // When the session is released, the action is not applied and no result is sent,
                // but the completed future is still returned.
                if (!session.isReleased()) {
                    action.apply(session.player, controller)
                    SessionStub.sendResult(controller, sequence, TaskResult(0))
                }
                CompletedFuture.EMPTY
            }
        }
    }

    /**
     * Gives 1 when the codec handles the format's MIME type, either the sample type or the
     * alternative from CodecUtil, and isSupported accepts the format; otherwise it gives 0. A
     * codec whose MIME type matches neither scores 0 without calling isSupported.
     */
    override fun score(item: Any?): Int {
        val format = payload as TrackFormat
        val info = item as CodecInfo
        val mimeType = info.mimeType
        if (mimeType != format.sampleMimeType && mimeType != CodecUtil.alternativeMimeType(format)) {
            return 0
        }
        return if (info.isSupported(format, false)) 1 else 0
    }

    /**
     * Ignores kind and hands the player to the payload sink.
     */
    override fun apply(player: PlayerWrapper, controller: ControllerRecord) {
        (payload as ValueSink).accept(player)
    }

    /** Removes the first occurrence of the payload observer from the shared observer list. */
    fun unregister() {
        // Builds a new list and swaps it in rather than editing in place, so a caller still
        // holding the old list is unaffected. Only the first item equal to the observer is
        // skipped. If none matches, an equal copy replaces the list.
        val observer = payload as Function2<*, *, *>
        synchronized(SnapshotGlobals.lock) {
            val current = SnapshotGlobals.observers as Iterable<*>
            val replacements = ArrayList<Any?>(CollectionHelpers.sizeHint(current))
            var removed = false
            for (item in current) {
                if (removed || item != observer) {
                    replacements.add(item)
                    continue
                }
                removed = true
            }
            SnapshotGlobals.observers = replacements
        }
    }

    /**
     * Kinds 8, 9, 10, 12 and 13 each feed one value to argument. Any other kind only dereferences
     * argument.
     */
    override fun invoke(argument: Any?) {
        when (kind) {
            9 -> {
                val snapshot = payload as PlaybackSnapshot
                val listener = argument as PlayerListener
                listener.onPlaybackChanged(snapshot.info.playbackState)
            }

            12 -> {
                val tally = payload as DecoderTally
                val stats = argument as AnalyticsObserver
                // Adds to running totals, so each call accumulates counts instead of replacing
                // them.
                stats.droppedTotal += tally.droppedCount
                stats.skippedTotal += tally.skippedCount
            }

            10 -> {
                val metadata = payload as MetadataRecord
                val listener = argument as PlayerListener
                listener.onMetadata(metadata)
            }

            8 -> {
                val cues = payload as CueSet
                val listener = argument as PlayerListener
                listener.onCues(cues)
            }

            13 -> {
                val load = payload as LoadRequestData
                val observer = argument as AnalyticsObserver
                observer.lastLoadType = load.dataType
            }

            else -> {
                val observer = argument as AnalyticsObserver
                observer.javaClass
            }
        }
    }

    override fun toTargetTime(timeUs: Long): Long {
        val info = payload as StreamInfo
        // Converts microseconds to a sample index by multiplying before dividing, then clamps it
        // to [0, totalSamples − 1]. At 44,100 Hz, 2,000,000 µs gives 88,200, and with 50,000 total
        // samples this is clamped to 49,999.
        return Numbers.constrain(timeUs * info.sampleRate / 1000000L, 0L, info.totalSamples - 1L)
    }
}
