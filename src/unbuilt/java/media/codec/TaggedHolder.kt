/*
 * Bundles many unrelated helper roles into one class. Each constructor fixes an integer tag and
 * fills primary and secondary with the objects that role needs. Each method casts those two fields
 * back to the types it expects, so calling a method on a holder built for a different tag fails at
 * the cast. The roles include MPEG transport and program stream parsing and seeking,
 * closed-caption track setup, MediaCodec creation and a synchronous codec adapter, DRM
 * provisioning queueing, media session controller calls, bitmap load caching, depth-sorted layout
 * node sets, emoji span building and view-to-window matrix mapping. Some roles nest holders: a
 * tag-18 holder owns two tag-17 holders.
 */
package media.codec

import android.content.Context
import android.graphics.Matrix
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.RemoteException
import android.os.SystemClock
import android.os.Trace
import android.support.v4.media.MediaDescriptionCompat
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.Surface
import android.view.View

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashSet

import audio.AudioRenderer
import audio.AudioSink
import audioproc.AudioStage
import bitmap.BitmapLoaderImpl
import bitmap.LoadTask
import bits.BitReader
import bytes.PackBytes
import camera.MotionRenderer
import collect.FrozenList
import collection.ObjectVector
import concurrent.FutureResult
import concurrent.TaskExecutorImpl
import config.CodecConfig
import core.LoudnessHelper
import core.Saver
import core.SaverScope
import coroutine.Continuation
import decoder.CryptoData
import delegates.Lazies
import drm.DrmSessionImpl
import drm.RequestTask
import emojiproc.EmojiCallback
import emojiproc.EmojiData
import emojiproc.EmojiSpan
import emojiproc.SpannableBuilder
import extractor.CeaUtil
import extractor.ExtractorInput
import extractor.ExtractorOutput
import extractor.TimestampSearchResult
import extractor.TimestampSeeker
import extractor.TrackOutput
import flow.Flow
import flow.FlowCollector
import flow.ForwardingCollector
import flowimpl.SourceFlow
import format.FormatBuilder
import format.MediaFormatInfo
import format.MimeTypeUtil
import functions.BinaryFunction
import functions.UnaryFunction
import graphics.MatrixConversions
import graphics.MatrixOps
import hls.ParentPlaylist
import hls.PlaylistParserFactory
import hls.PreviousPlaylist
import image.ImageDecoders
import image.ImageRenderer
import intrinsics.Suspension
import lang.UnitValue
import layout.DelegatingNode
import layout.MapFactory
import layout.NodeComparator
import layout.NodeTreeSet
import layout.NodeUtils
import layout.PositionAwareNode
import layout.UiNode
import manifest.FilteringWrapper
import measure.MeasurePolicy
import mediacodec.BufferEnqueuer
import mediacodec.CodecAdapter
import mediacodec.CodecAdapterFactory
import mediacodec.CodecInfo
import mediacodec.FrameRenderedCallback
import mediacodec.ThreadSupplier
import metadata.MetadataRenderer
import platform.MatrixCalculator
import platform.MatrixMath
import playback.AsyncCodecAdapter
import playback.PlaybackTarget
import renderer.Renderer
import renderer.RendererListener
import runtime.Policies
import runtime.SnapshotValue
import runtime.States
import runtime.ValueState
import selector.CodecSelector
import session.AudioAttributesImpl
import session.AudioAttributesWrapper
import session.ControllerImpl
import session.ControllerImplApi29
import session.PlaybackDetails
import session.PlaybackStateInfo
import session.QueueItemDescription
import session.SessionToken
import session.TransportControlsApi29
import session.TransportControlsBase
import session.ValueHolder
import source.LoadIds
import support.CompatUtils
import text.TextRenderer
import ts.PmtReader
import ui.ModifierNode
import upstream.ResponseParser
import util.BitmapSource
import util.Checks
import util.HandlerCallback
import util.ParsableBytes
import util.Platform
import util.TimestampAdjuster
import video.AudioSinkBuilder
import video.FrameListener
import video.VideoRenderer

// Multi-purpose holder; which members apply depends on [tag].
class TaggedHolder(
    @JvmField val tag: Int,
    @JvmField var primary: Any?,
    @JvmField var secondary: Any?
) : TimestampSeeker, SectionPayloadReader, Flow, BitmapSource, PlaylistParserFactory, Saver,
    EmojiCallback, CodecAdapterFactory, CodecAdapter, MatrixCalculator {

    /**
     * Leaves secondary null. createRenderers uses this form with tag 11 and a Context.
     */
    constructor(tag: Int, primary: Any?) : this(tag, primary, null)

    /**
     * Tag 6 holds the Context and a CodecSelector built from it; createRenderers reads both and
     * passes the same selector to the video and audio renderers.
     */
    constructor(context: Context) : this(6, context, CodecSelector(context, '\u0000'))

    /**
     * Tag 1 is the program association table reader used by consume. The 4-byte BitReader is
     * scratch space refilled with one 4-byte program entry at a time, and secondary is the
     * extractor whose reader map gets updated.
     */
    constructor(extractor: TransportStreamExtractor) : this(1, BitReader(ByteArray(4), 4), extractor)

    /**
     * Tag 23 is the codec factory. createCodec runs the adapter on the HandlerThread from primary
     * (supplier index 0) and the buffer enqueuer on the one from secondary (index 1).
     */
    constructor(trackType: Int) : this(23, ThreadSupplier(trackType, 0), ThreadSupplier(trackType, 1))

    /**
     * Tag 24 wraps a MediaCodec for the synchronous adapter methods. Registration with the
     * loudness helper only happens on SDK 35 or newer, and release() undoes it under the same SDK
     * check.
     */
    constructor(codec: MediaCodec, helper: LoudnessHelper?) : this(24, codec, helper) {
        if (Platform.SDK_INT < 35) return
        if (helper != null) {
            // With no controller the codec is still recorded in the helper's set. With a
            // controller, it is recorded only when addMediaCodec accepts it.
            val controller = helper.controller as LoudnessCodecController?
            if (controller == null || controller.addMediaCodec(codec)) {
                val added = (helper.codecs as HashSet<MediaCodec>).add(codec)
                // The add must report a new element, so wrapping the same codec twice with the
                // same helper fails this check.
                Checks.checkState(added)
            }
        }
    }

    /**
     * Tag 12 is the media controller wrapper. Primary gets the controller implementation below,
     * and secondary is a synchronized set created empty here.
     */
    constructor(context: Context, token: SessionToken?) : this(12, null, Collections.synchronizedSet(HashSet<Any>())) {
        if (token == null) {
            throw IllegalArgumentException("sessionToken must not be null")
        }
        // The API 29 implementation is chosen on Android 10 and newer; older releases get the base
        // implementation.
        if (Build.VERSION.SDK_INT >= 29) {
            this.primary = ControllerImplApi29(context, token)
        } else {
            this.primary = ControllerImpl(context, token)
        }
    }

    /**
     * Tag 3 pairs the crypto info with a Pattern built with zeros for both arguments.
     */
    constructor(info: MediaCodec.CryptoInfo) : this(3, info, MediaCodec.CryptoInfo.Pattern(0, 0))

    /**
     * Tag 25 holds the scratch matrix that mapPointsToRoot resets and overwrites on every step,
     * plus a two-int array that receives getLocationInWindow's x and y.
     */
    constructor(floats: FloatArray) : this(25, floats, IntArray(2))

    /**
     * Tag 2 holds the caption formats and a same-sized array of track outputs. The array starts
     * all null and is filled by createCaptionTracks, then read by parsePackHeader.
     */
    constructor(list: List<*>) : this(2, list, arrayOfNulls<TrackOutput>(list.size))

    /**
     * Tag 10 builds its Handler after the primary constructor call because the callback needs a
     * reference to this holder.
     */
    constructor(target: PlaybackTarget, looper: Looper) : this(10, null, target) {
        this.primary = Handler(looper, HandlerCallback(1, this))
    }

    /**
     * Tag 0 is the program stream seeker: the adjuster converts SCR values, and the ParsableBytes
     * is the peek buffer reused on every seekMpegPsSync call.
     */
    constructor(adjuster: TimestampAdjuster) : this(0, adjuster, ParsableBytes())

    /**
     * Tag 19 keeps the measure policy in a mutable state so getCurrentValue reads it through the
     * state system.
     */
    constructor(node: UiNode, policy: MeasurePolicy) : this(19, node, States.mutableStateOf(policy, Policies.DEFAULT))

    /**
     * The marker byte only selects this overload. Any tag not listed below leaves both fields
     * null.
     */
    constructor(holderTag: Int, marker: Byte) : this(holderTag, null, null) {
        when (holderTag) {
            13 -> this.primary = HashSet<Any>()
            // Tag 14 keeps the byte stream in primary so its contents can be read after writes
            // through the DataOutputStream in secondary, which writes into that same stream.
            14 -> {
                val byteOut = ByteArrayOutputStream(512)
                this.primary = byteOut
                this.secondary = DataOutputStream(byteOut)
            }
            // Tag 17 is one depth-sorted node set. addNode, removeNode and toString use the
            // NodeTreeSet in secondary, ordered by NodeComparator(1).
            17 -> {
                this.primary = Lazies.lazyOf(MapFactory.INSTANCE)
                val comparator = NodeComparator(1)
                this.secondary = NodeTreeSet(comparator)
            }
            // Tag 18 combines two sets. addToSets, containsNode and hasPendingNodes treat primary
            // as the lookahead set and secondary as the regular set.
            18 -> {
                this.primary = TaggedHolder(17, 0.toByte())
                this.secondary = TaggedHolder(17, 0.toByte())
            }
            21 -> this.primary = ObjectVector(arrayOfNulls<UiNode>(16))
            // Tag 26 pairs a growable vector of references with the queue they can be registered
            // against; both start empty, the vector with room for 16.
            26 -> {
                this.primary = ObjectVector(arrayOfNulls<Reference<*>>(16))
                this.secondary = ReferenceQueue<Any>()
            }
        }
    }

    /**
     * Tag-17 only. If throwIllegalState returns instead of throwing, the explicit
     * NullPointerException still stops an unattached node from being added.
     */
    fun addNode(node: UiNode) {
        if (!node.isAttached()) {
            CompatUtils.throwIllegalState("DepthSortedSet.add called on an unattached node")
            throw NullPointerException()
        }
        val set = this.secondary as NodeTreeSet
        set.add(node)
    }

    /**
     * Tag-18 only. A lookahead add goes into both sets. A plain add is skipped when the node is
     * already in the lookahead set, so for example adding node N with lookahead true and then
     * false leaves N once in each set.
     */
    fun addToSets(node: UiNode, lookahead: Boolean) {
        val regular = this.secondary as TaggedHolder
        val lookaheadSet = this.primary as TaggedHolder
        if (lookahead) {
            lookaheadSet.addNode(node)
            regular.addNode(node)
        } else if (!((lookaheadSet.secondary as NodeTreeSet).contains(node))) {
            regular.addNode(node)
        }
    }

    /**
     * Tag-12 only. The request is sent as a custom session command carrying the parcelled
     * description and the index in a Bundle, not through a direct queue call.
     */
    fun addQueueItemAt(description: QueueItemDescription, index: Int) {
        val impl = this.primary as ControllerImpl
        // Bit value 4 of the session flags must be set; otherwise the command is refused before
        // anything is sent.
        if ((impl.controller.getFlags() and 4L) == 0L)
            throw UnsupportedOperationException("This session doesn't support queue management operations")
        val bundle = Bundle()
        bundle.putParcelable(
            "android.support.v4.media.session.command.ARGUMENT_MEDIA_DESCRIPTION",
            CompatUtils.toParcelable(description, MediaDescriptionCompat.CREATOR)
        )
        bundle.putInt("android.support.v4.media.session.command.ARGUMENT_INDEX", index)
        impl.controller.sendCommand("android.support.v4.media.session.command.ADD_QUEUE_ITEM_AT", bundle, null)
    }

    /**
     * Drops both references; any later method on this holder then fails its cast or null check.
     */
    fun clearReferences() {
        this.primary = null
        this.secondary = null
    }

    /**
     * Tag-2 only. The 4-byte, 4-byte and 1-byte reads add up to exactly the 9 bytes checked here.
     * A mismatch returns after those 9 bytes have already been consumed from payload.
     */
    fun parsePackHeader(timeUs: Long, payload: ParsableBytes) {
        if (payload.bytesLeft() < 9) return
        val startCode = payload.readInt()
        val identifier = payload.readInt()
        val typeCode = payload.readUnsignedByte()
        if (startCode != 434 || identifier != 1195456820 || typeCode != 3) return
        // The caption bytes go to the track outputs filled by createCaptionTracks, so that method
        // must run first or the array still holds nulls.
        CeaUtil.consume(timeUs, payload, this.secondary as Array<TrackOutput?>)
    }

    /**
     * Tag-18 only. With lookahead true only the lookahead set is checked; with false a node in
     * either set counts.
     */
    fun containsNode(node: UiNode, lookahead: Boolean): Boolean {
        val contains = ((this.primary as TaggedHolder).secondary as NodeTreeSet).contains(node)
        return if (lookahead) contains else contains || ((this.secondary as TaggedHolder).secondary as NodeTreeSet).contains(node)
    }

    /**
     * Returning true in every branch lets the caller keep scanning. When bit value 4 is set in the
     * metadata flags, the match is skipped and no span is added.
     */
    override fun applySpan(sequence: CharSequence?, start: Int, end: Int, metadata: EmojiData): Boolean {
        if ((metadata.flags and 4) > 0) return true
        if (this.primary == null) {
            // The builder is created lazily on the first emoji and then reused for every later
            // span. An existing Spannable is wrapped as is; other text is first copied into a
            // SpannableString.
            this.primary = SpannableBuilder(if (sequence is Spannable) sequence else SpannableString(sequence))
        }
        val span = EmojiSpan(metadata)
        (this.primary as SpannableBuilder).setSpan(span, start, end, 33)
        return true
    }

    /**
     * Collects the source flow from primary through a ForwardingCollector that also gets the
     * snapshot value in secondary. A suspension marker is passed back unchanged so the coroutine
     * can resume; any completed result becomes Unit.
     */
    override fun collectFlow(collector: FlowCollector, continuation: Continuation): Any? {
        val ref = kotlin.jvm.internal.t_2()
        val forwarding = ForwardingCollector(ref, collector, this.secondary as SnapshotValue, 0)
        val result = ((this.primary as SourceFlow).collectFlow(forwarding, continuation))
        return if (result === Suspension.COROUTINE_SUSPENDED) result else UnitValue.INSTANCE
    }

    /**
     * Tag-2 only. Runs once per entry in the format list: each entry gets a new track id, a type-3
     * track and a format copied from that entry, and the track is stored at the same index. For
     * example, two formats produce tracks at indices 0 and 1.
     */
    fun createCaptionTracks(output: ExtractorOutput, idGenerator: TrackIdGenerator) {
        val tracks = this.secondary as Array<TrackOutput?>
        tracks.forEachIndexed { index, _ ->
            idGenerator.generateNewId()
            idGenerator.checkInitialized()
            val track = output.track(idGenerator.trackId, 3)
            val list = this.primary as List<*>
            val channelFormat = list[index] as MediaFormatInfo
            val mimeType = channelFormat.sampleMimeType
            val isCaption = "application/cea-608" == mimeType || "application/cea-708" == mimeType
            // Only CEA-608 and CEA-708 MIME types pass; any other type throws before a format is
            // set on the track that was just created.
            Checks.checkArgument("Invalid closed caption MIME type provided: $mimeType", isCaption)
            val builder = FormatBuilder()
            idGenerator.checkInitialized()
            builder.id = idGenerator.formatId
            builder.sampleMimeType = MimeTypeUtil.normalize(mimeType)
            builder.selectionFlags = channelFormat.selectionFlags
            builder.language = channelFormat.language
            builder.accessibilityChannel = channelFormat.accessibilityChannel
            builder.initializationData = channelFormat.initializationData
            track.format(MediaFormatInfo(builder))
            tracks[index] = track
        }
    }

    /**
     * Wraps the inner factory's parser in a FilteringWrapper with the list held in secondary.
     * createMediaSource below does the same for playlists that have a parent.
     */
    override fun createDefaultMediaSource(): ResponseParser =
        FilteringWrapper(1, (this.primary as PlaylistParserFactory).createDefaultMediaSource(), this.secondary as List<*>)

    override fun createMediaSource(parent: ParentPlaylist, previous: PreviousPlaylist): ResponseParser =
        FilteringWrapper(1, (this.primary as PlaylistParserFactory).createMediaSource(parent, previous), this.secondary as List<*>)

    /**
     * Tag-23 only. On any failure during creation or configuration, the exception is rethrown
     * after freeing whatever was built: the adapter if it exists, otherwise the bare codec.
     */
    @Throws(IOException::class)
    override fun createCodec(config: CodecConfig): AsyncCodecAdapter {
        val name = (config.codecInfo as CodecInfo).name
        var adapter: AsyncCodecAdapter? = null
        var codec: MediaCodec? = null
        try {
            Trace.beginSection("createCodec:$name")
            codec = MediaCodec.createByCodecName(name)
            // The enqueuer and the adapter each get a HandlerThread from their own supplier; the
            // casts fail if a supplier yields anything else.
            val enqueuer = BufferEnqueuer(codec, (this.secondary as ThreadSupplier).get() as HandlerThread)
            adapter = AsyncCodecAdapter(
                codec,
                (this.primary as ThreadSupplier).get() as HandlerThread,
                enqueuer,
                config.loudnessHelper as LoudnessHelper?
            )
            Trace.endSection()
            val surface = config.surface as Surface?
            var flags = 0
            
            // Flag value 8 is passed only when there is no output surface, the codec info reports
            // detached-surface support and the SDK is 35 or newer; in every other case the flags
            // stay 0.
            if (surface == null && (config.codecInfo as CodecInfo).detachedSurfaceSupported && Platform.SDK_INT >= 35) {
                flags = 8
            }
            
            AsyncCodecAdapter.configure(
                adapter,
                config.mediaFormat as MediaFormat?,
                surface,
                config.crypto as MediaCrypto?,
                flags,
            )
            return adapter
        } catch (e: Exception) {
            if (adapter == null) {
                if (codec != null) codec.release()
            } else {
                adapter.release()
            }
            throw e
        }
    }

    /**
     * Returns six renderers in a fixed order: video, audio, text, metadata, motion and image.
     * Video and audio share the selector from secondary.
     */
    fun createRenderers(
        handler: Handler,
        videoListener: RendererListener, audioListener: RendererListener,
        textListener: RendererListener, metadataListener: RendererListener
    ): Array<Renderer> {
        val list = ArrayList<Renderer>()
        val context = this.primary as Context
        val selector = this.secondary as CodecSelector
        list.add(VideoRenderer(context, selector, handler, videoListener))
        val builder = AudioSinkBuilder(context)
        // The builder was just created, so this check passes. Setting buildCalled marks the
        // builder as used before the AudioSink consumes it.
        Checks.checkState(!builder.buildCalled)
        builder.buildCalled = true
        // Defaults filled in only when unset: an empty audio stage chain, and a tag-11 holder
        // wrapping the Context as the capabilities source.
        if (builder.processorChain == null) builder.processorChain = ValueHolder(arrayOfNulls<AudioStage>(0))
        if (builder.capabilitiesSource == null) builder.capabilitiesSource = TaggedHolder(11, context)

        list.add(AudioRenderer(context, selector, handler, audioListener, AudioSink(builder)))
        // The text and metadata renderers take the handler's Looper, while video and audio take
        // the Handler itself.
        list.add(TextRenderer(textListener, handler.getLooper()))
        list.add(MetadataRenderer(metadataListener, handler.getLooper()))
        list.add(MotionRenderer())
        list.add(ImageRenderer(ImageDecoders.DEFAULT))
        return list.toTypedArray()
    }

    /**
     * Tag-19 only. Reading value goes through the state object, so a new policy set on that state
     * is returned on the next call.
     */
    fun getCurrentValue(): MeasurePolicy = (this.secondary as ValueState).value as MeasurePolicy

    override fun detachOutputSurface2() {
        (this.primary as MediaCodec).detachOutputSurface()
    }

    override fun discardOutputBuffer(index: Int) {
        (this.primary as MediaCodec).releaseOutputBuffer(index, false)
    }

    /**
     * A timeout of 0 makes the call return at once. With no free input buffer MediaCodec returns a
     * negative code, which is passed through unchanged.
     */
    override fun dequeueInputBufferIndex(): Int =
        (this.primary as MediaCodec).dequeueInputBuffer(0L)

    /**
     * Also non-blocking. MediaCodec's -3 code (INFO_OUTPUT_BUFFERS_CHANGED) is swallowed by
     * polling again, so callers never see it; every other index or code is returned.
     */
    override fun dequeueOutputBuffer2(info: MediaCodec.BufferInfo): Int {
        var dequeueOutputBuffer: Int
        do {
            dequeueOutputBuffer =
                (this.primary as MediaCodec).dequeueOutputBuffer(info, 0L)
        } while (dequeueOutputBuffer == -3)
        return dequeueOutputBuffer
    }

    /**
     * Every session is recorded, but only the first one, found while secondary is null, starts a
     * provisioning request. Later sessions wait in the set until failAll clears them.
     */
    fun enqueue(session: DrmSessionImpl) {
        (this.primary as HashSet<Any>).add(session)
        if (this.secondary != null) return
        this.secondary = session
        val provisioner = session.provisioner
        val request = provisioner.createProvisionRequest()
        session.currentProvisionRequest = request
        val requestHandler = session.requestHandler
        // Message what=1 carries a RequestTask with a fresh load id from the shared counter, the
        // elapsed-realtime start time and the request just stored on the session.
        val obtainMessage = requestHandler.obtainMessage(1, RequestTask(
            LoadIds.nextId.getAndIncrement(),
            true,
            SystemClock.elapsedRealtime(),
            request
        ))
        obtainMessage.sendToTarget()
    }

    /**
     * Clears the in-flight marker and empties the set before any callback runs. A session that
     * enqueues itself from onError therefore lands in a fresh set and can start provisioning
     * again.
     */
    fun failAll(throwable: Exception?, isProvisioningError: Boolean) {
        this.secondary = null
        val sessions = this.primary as HashSet<*>
        val snapshot = FrozenList.copyOf(sessions)
        sessions.clear()
        snapshot.listIterator(0).forEach { item ->
            val session = item as DrmSessionImpl
            // The error code is 1 when provisioning failed and 3 otherwise.
            session.onError(throwable, if (isProvisioningError) 1 else 3)
        }
    }

    override fun flush() {
        (this.primary as MediaCodec).flush()
    }

    override fun getInputBuffer2(index: Int): ByteBuffer? = (this.primary as MediaCodec).getInputBuffer(index)

    /**
     * Caches a single entry. Asking for the same Uri again returns the stored future without a new
     * load; a different Uri replaces the cache. For example, loading A, then B, then A submits
     * three tasks.
     */
    fun getOrLoadSource(uri: Uri): FutureResult {
        val holder = this.secondary as ValueHolder?
        if (holder != null) {
            val cachedUri = holder.uri as Uri?
            if (cachedUri != null && cachedUri == uri) {
                val cached = (this.secondary as ValueHolder).result as FutureResult?
                Checks.checkNotNull(cached)
                return cached!!
            }
        }
        val loader = this.primary as BitmapLoaderImpl
        val executor = loader.executor
        val task = LoadTask(loader, uri, 1)
        // Loads run as a LoadTask on the loader's executor; the returned future is cached together
        // with the Uri.
        val result = (executor as TaskExecutorImpl).submit(task)
        this.secondary = ValueHolder(uri, result)
        return result
    }

    /**
     * Same one-entry cache as getOrLoadSource, but matched by byte content with Arrays.equals, so
     * an equal copy of the array hits the cache.
     */
    override fun getOrLoadSourceBytes(data: ByteArray): FutureResult {
        val holder = this.secondary as ValueHolder?
        if (holder != null) {
            val cachedData = holder.data as ByteArray?
            if (cachedData != null && Arrays.equals(cachedData, data)) {
                val cached = (this.secondary as ValueHolder).result as FutureResult?
                Checks.checkNotNull(cached)
                return cached!!
            }
        }
        val result = (this.primary as BitmapLoaderImpl).decode(data)
        this.secondary = ValueHolder(data, result)
        return result
    }

    override fun getOutputBuffer2(index: Int): ByteBuffer? =
        (this.primary as MediaCodec).getOutputBuffer(index)

    override fun getOutputFormat2(): MediaFormat =
        (this.primary as MediaCodec).getOutputFormat()

    /**
     * Returns null when the platform controller has no playback info. Otherwise the platform
     * values are copied, with the audio attributes wrapped in two layers.
     */
    fun getPlaybackInfo(): PlaybackDetails? {
        val playbackInfo = (this.primary as ControllerImpl).controller.getPlaybackInfo() ?: return null
        return PlaybackDetails(
            playbackInfo.getPlaybackType(),
            AudioAttributesWrapper(AudioAttributesImpl(playbackInfo.getAudioAttributes(), 0)),
            playbackInfo.getVolumeControl(),
            playbackInfo.getMaxVolume(),
            playbackInfo.getCurrentVolume()
        )
    }

    /**
     * Prefers the state fetched through the extra binder when there is one. A RemoteException is
     * logged, and the platform controller's state is used instead.
     */
    fun getPlaybackState(): PlaybackStateInfo? {
        val impl = this.primary as ControllerImpl
        val binder = impl.extraBinder.current()
        if (binder != null) {
            try {
                return binder.fetchPlaybackState()
            } catch (e: RemoteException) {
                Log.e("MediaControllerCompat", "Dead object in getPlaybackState.", e)
            }
        }
        val playbackState = impl.controller.getPlaybackState()
        return if (playbackState != null) PlaybackStateInfo.fromPlatform(playbackState) else null
    }

    /**
     * Null until applySpan has created a builder, which means no emoji span has been applied yet.
     */
    override fun getSpannableHolder(): Any? = this.primary as SpannableBuilder?

    fun getTransportControls(): TransportControlsBase {
        // The platform transport controls are wrapped, and on API 29 and newer the wrapper adds
        // the API 29 controls.
        val transportControls = this.primary.let { (it as ControllerImpl).controller.getTransportControls() }
        if (Build.VERSION.SDK_INT >= 29) {
            return TransportControlsApi29(transportControls)
        }
        return TransportControlsBase(transportControls)
    }

    /**
     * Tag-18 only. True while either the regular or the lookahead set still holds a node.
     */
    fun hasPendingNodes(): Boolean {
        val regular = (this.secondary as TaggedHolder).secondary as NodeTreeSet
        if (regular.isEmpty()) {
            val lookahead = (this.primary as TaggedHolder).secondary as NodeTreeSet
            if (lookahead.isEmpty()) {
                return false
            }
        }
        return true
    }

    /**
     * Uses the single-argument function held in secondary. invokeWithArgs below uses the
     * two-argument function in primary, which also receives the SaverScope.
     */
    override fun invokeSingle(value: Any?): Any? {
        return (this.secondary as UnaryFunction).invoke(value)
    }

    override fun invokeWithArgs(scope: SaverScope, value: Any?): Any? {
        return (this.primary as BinaryFunction).invoke(scope, value)
    }

    override fun onEvent(adjuster: TimestampAdjuster, output: ExtractorOutput, idGenerator: TrackIdGenerator) {
    }

    // Reads the program association table and registers a section reader for each program map PID.
    override fun consume(buffer: ParsableBytes) {
        val extractor = this.secondary as TransportStreamExtractor
        val readers = extractor.readers
        val bits = this.primary as BitReader
        // The first byte must be 0 and the next must have its top bit set; otherwise the section
        // is ignored. The six bytes skipped after that bring the buffer to the first 4-byte
        // program entry.
        if (buffer.readUnsignedByte() == 0 && (buffer.readUnsignedByte() and 0x80) != 0) {
            buffer.skipBytes(6)
            // Each program entry takes 4 bytes, so for example 12 bytes left give 3 entries.
            val programCount = buffer.bytesLeft() / 4
            for (index in 0 until programCount) {
                buffer.readBytes(bits.data, 0, 4)
                bits.setPosition(0)
                // Each entry holds a 16-bit program number, 3 skipped bits and a 13-bit PID.
                // Program number 0 has its 13 bits skipped without adding a reader.
                val programNumber = bits.readBits(16)
                bits.skipBits(3)
                if (programNumber == 0) {
                    bits.skipBits(13)
                } else {
                    val pid = bits.readBits(13)
                    // A PID that already has a reader is left alone, so repeated tables do not add
                    // readers or raise remainingPmtCount twice.
                    if (readers.get(pid) == null) {
                        readers.put(pid, SectionReader(PmtReader(extractor, pid)))
                        extractor.remainingPmtCount++
                    }
                }
            }
            // Unless the extractor mode is 2, the reader for PID 0 removes itself after one table
            // is handled.
            if (extractor.mode != 2) {
                readers.remove(0)
            }
        }
    }

    /**
     * The data offset is always 0, and the encryption details come from the framework crypto info
     * in cryptoData.
     */
    override fun queueSecureInputBuffer(index: Int, cryptoData: CryptoData, presentationTimeUs: Long, flags: Int) {
        (this.primary as MediaCodec).queueSecureInputBuffer(index, 0, cryptoData.frameworkInfo, presentationTimeUs, flags)
    }

    override fun queueInputBuffer(index: Int, size: Int, presentationTimeUs: Long, flags: Int) {
        (this.primary as MediaCodec).queueInputBuffer(index, 0, size, presentationTimeUs, flags)
    }

    /**
     * Tag-17 only. Returns whether the node was in the set; an unattached node is rejected the
     * same way as in addNode.
     */
    fun removeNode(node: UiNode): Boolean {
        if (!node.isAttached()) {
            CompatUtils.throwIllegalState("DepthSortedSet.remove called on an unattached node")
            throw NullPointerException()
        }
        val set = this.secondary as NodeTreeSet
        return set.remove(node)
    }

    /**
     * Uses the same flag check and Bundle layout as addQueueItemAt, without an index, and sends
     * the remove command instead.
     */
    fun removeQueueItem(description: QueueItemDescription) {
        val impl: ControllerImpl = this.primary as ControllerImpl
        if ((impl.controller.getFlags() and 4L) == 0L) {
            throw UnsupportedOperationException("This session doesn't support queue management operations")
        }
        val bundle = Bundle()
        bundle.putParcelable(
            "android.support.v4.media.session.command.ARGUMENT_MEDIA_DESCRIPTION",
            CompatUtils.toParcelable(description, MediaDescriptionCompat.CREATOR)
        )
        impl.controller.sendCommand("android.support.v4.media.session.command.REMOVE_QUEUE_ITEM", bundle, null)
    }

    /**
     * The parent chain is mapped first, so the root's offset comes first in windowMatrix and each view's
     * scroll, position and matrix are applied after it. For example, a view with left 10 and top
     * 20, unscrolled, adds translate(10, 20) relative to its parent.
     */
    fun mapPointsToRoot(view: View, windowMatrix: FloatArray) {
        // primary is a single scratch matrix shared by every level of the recursion. This works
        // because each use resets it first, and the recursive call is finished before this level
        // touches it.
        val tmpMatrix = this.primary as FloatArray
        val parent = view.getParent()
        if (parent is View) {
            mapPointsToRoot(parent, windowMatrix)
            val scrollDx = -view.getScrollX().toFloat()
            val scrollDy = -view.getScrollY().toFloat()
            MatrixOps.reset(tmpMatrix)
            MatrixOps.translate(tmpMatrix, scrollDx, scrollDy)
            MatrixMath.multiply(windowMatrix, tmpMatrix)
            val left = view.getLeft().toFloat()
            val top = view.getTop().toFloat()
            MatrixOps.reset(tmpMatrix)
            MatrixOps.translate(tmpMatrix, left, top)
            MatrixMath.multiply(windowMatrix, tmpMatrix)
        } else {
            // Only the top view, the one with no View parent, uses its on-screen window location;
            // every view below it adds its left and top relative to its parent.
            val location = this.secondary as IntArray
            view.getLocationInWindow(location)
            val scrollDx = -view.getScrollX().toFloat()
            val scrollDy = -view.getScrollY().toFloat()
            MatrixOps.reset(tmpMatrix)
            MatrixOps.translate(tmpMatrix, scrollDx, scrollDy)
            MatrixMath.multiply(windowMatrix, tmpMatrix)
            val windowX = location.get(0).toFloat()
            val windowY = location.get(1).toFloat()
            MatrixOps.reset(tmpMatrix)
            MatrixOps.translate(tmpMatrix, windowX, windowY)
            MatrixMath.multiply(windowMatrix, tmpMatrix)
        }
        val matrix: Matrix = view.getMatrix()
        // The view's own matrix is applied last, and only when it is not the identity.
        if (!matrix.isIdentity()) {
            MatrixConversions.copyTo(matrix, tmpMatrix)
            MatrixMath.multiply(windowMatrix, tmpMatrix)
        }
    }

    /**
     * Tag-24 only. A codec.stop() failure on SDK 30 to 32 still reaches the finally block, so the
     * loudness helper is unregistered (SDK 35 and newer) and the codec is released.
     */
    override fun release() {
        val helper = this.secondary as LoudnessHelper?
        val codec = this.primary as MediaCodec
        try {
            val sdkInt = Platform.SDK_INT
            if (sdkInt >= 30 && sdkInt < 33) {
                codec.stop()
            }
        } finally {
            if (Platform.SDK_INT >= 35 && helper != null) {
                helper.unregister(codec)
            }
            codec.release()
        }
    }

    override fun releaseOutputBuffer2(index: Int, renderTimeNs: Long) {
        (this.primary as MediaCodec).releaseOutputBuffer(index, renderTimeNs)
    }

    /**
     * Tag-0 only. Peeks at most 20000 bytes from the current position without consuming the input;
     * for example position 100000 in a 105000-byte stream peeks 5000 bytes.
     */
    override fun seekMpegPsSync(input: ExtractorInput, targetTimestamp: Long): TimestampSearchResult {
        val position = input.getPosition()
        val bytesToSearch = Math.min(20000L, input.getLength() - position).toInt()
        val buffer = this.secondary as ParsableBytes
        buffer.reset(bytesToSearch)
        input.peekFully(buffer.data, 0, bytesToSearch)
        var lastPackEnd = -1
        var lastPackStart = -1
        // This sentinel value means that no SCR at or below the target has been seen yet.
        var lastScr = -9223372036854775807L
        while (buffer.bytesLeft() >= 4) {
            // 442 is the pack start code
            if (PackBytes.peekInt(buffer.data, buffer.position) != 442) {
                buffer.skipBytes(1)
                continue
            }
            buffer.skipBytes(4)
            // A pack whose SCR cannot be read is passed over without changing lastScr.
            val scr = PsDurationReader.readScrValueFromPack(buffer)
            if (scr != -9223372036854775807L) {
                val timestamp = (this.primary as TimestampAdjuster).adjust(scr)
                if (timestamp > targetTimestamp) {
                    if (lastScr == -9223372036854775807L) {
                        // If the first readable SCR is already past the target, the result is type
                        // -1 with that timestamp, so the caller must search earlier.
                        return TimestampSearchResult(-1, timestamp, position)
                    }
                    // Otherwise the result points at the buffer position recorded after the most
                    // recent SCR at or below the target.
                    return TimestampSearchResult(0, -9223372036854775807L, position + lastPackStart)
                } else {
                    // A timestamp within 100000 below the target counts as close enough. For
                    // example, with target 1000000, a pack at 950000 returns the current offset at
                    // once.
                    if (timestamp + 100000L > targetTimestamp) {
                        val offset = position + buffer.position
                        return TimestampSearchResult(0, -9223372036854775807L, offset)
                    }
                    lastPackStart = buffer.position
                    lastScr = timestamp
                }
            }
            val limit = buffer.limit
            // Skip the rest of the pack: header, optional system header and PES packets.
            run {
                if (buffer.bytesLeft() < 10) {
                    buffer.setPosition(limit)
                    return@run
                }
                buffer.skipBytes(9)
                // The low three bits of this byte give the stuffing length, 0 to 7 bytes.
                val stuffingLength = buffer.readUnsignedByte() and 7
                if (buffer.bytesLeft() < stuffingLength) {
                    buffer.setPosition(limit)
                    return@run
                }
                buffer.skipBytes(stuffingLength)
                if (buffer.bytesLeft() < 4) {
                    buffer.setPosition(limit)
                    return@run
                }
                // When the next start code equals 443, that block is skipped using its 2-byte
                // length.
                if (PackBytes.peekInt(buffer.data, buffer.position) == 443) {
                    buffer.skipBytes(4)
                    val headerLength = buffer.readUnsignedShort()
                    if (buffer.bytesLeft() < headerLength) {
                        buffer.setPosition(limit)
                        return@run
                    }
                    buffer.skipBytes(headerLength)
                }
                while (true) {
                    // Skips each packet whose start code begins with the 00 00 01 prefix using its
                    // 2-byte length, clamped to the limit. The loop stops at a new pack start
                    // code, at start code 441 or at any other bytes.
                    if (buffer.bytesLeft() < 4) break
                    val startCode = PackBytes.peekInt(buffer.data, buffer.position)
                    if (startCode != 442) {
                        if (startCode != 441) {
                            if ((startCode ushr 8) == 1) {
                                buffer.skipBytes(4)
                                if (buffer.bytesLeft() < 2) {
                                    buffer.setPosition(limit)
                                    break
                                }
                                val packetLength = buffer.readUnsignedShort()
                                buffer.setPosition(Math.min(buffer.limit, buffer.position + packetLength))
                            } else {
                                break
                            }
                        } else {
                            break
                        }
                    } else {
                        break
                    }
                }
            }
            // Ends of packs are recorded on every pass. Once the buffer runs out, a known lastScr
            // yields a type -2 result pointing just past the last pack scanned.
            lastPackEnd = buffer.position
        }
        if (lastScr != -9223372036854775807L) {
            return TimestampSearchResult(-2, lastScr, position + lastPackEnd)
        }
        return TimestampSearchResult.NOT_FOUND
    }

    /**
     * The frame callback receives this holder along with the listener, so render events can be
     * reported for this codec.
     */
    override fun setFrameRenderedListener(listener: FrameListener, handler: Handler) {
        (this.primary as MediaCodec).setOnFrameRenderedListener(
            FrameRenderedCallback(this, listener, 1),
            handler
        )
    }

    override fun setOutputSurface2(surface: Surface) {
        (this.primary as MediaCodec).setOutputSurface(surface)
    }

    override fun setParameters2(bundle: Bundle) {
        (this.primary as MediaCodec).setParameters(bundle)
    }

    override fun setVideoScalingMode2(mode: Int) {
        (this.primary as MediaCodec).setVideoScalingMode(mode)
    }

    /**
     * A tag-17 holder prints its node set; every other tag uses the default Object text.
     */
    override fun toString(): String {
        return when (this.tag) {
            17 -> (this.secondary as NodeTreeSet).toString()
            else -> super.toString()
        }
    }

    /**
     * windowMatrix is reset first, so it ends as the full view-to-window matrix, not a product with earlier
     * contents.
     */
    override fun transformPoints(view: View, windowMatrix: FloatArray) {
        MatrixOps.reset(windowMatrix)
        mapPointsToRoot(view, windowMatrix)
    }

    /**
     * Points the tag-0 search buffer at a zero-length array, dropping its reference to the array
     * last filled by seekMpegPsSync.
     */
    override fun writePadding() {
        val buffer = this.secondary as ParsableBytes
        val empty = Platform.EMPTY_BYTES
        buffer.resetData(empty, empty.size)
    }

    companion object {
        // Notifies nodes of kind 256 on an idle, placed node, then recurses into the children.
        @JvmStatic
        fun dispatchToNodes(node: UiNode) {
            // The callbacks run only when the layout state equals 5, no layout or measure is
            // pending, and the node is active and placed.
            val delegate = node.layoutDelegate
            val state = delegate.state
            var index = 0
            if (state == 5 && !delegate.layoutPending && !delegate.measurePending && !node.deactivated && node.isPlaced()) {
                val head = node.nodes.head as ModifierNode
                // The head's aggregate kind set covers the whole chain, so if it lacks bit value
                // 256 the chain is skipped entirely.
                if ((head.aggregateKindSet and 256) != 0) {
                    var current: ModifierNode? = head
                    while (current != null) {
                        if ((current.kindSet and 256) != 0) {
                            var entry: ModifierNode? = current
                            var stack: ObjectVector<ModifierNode>? = null
                            while (entry != null) {
                                // A position-aware entry receives its coordinator. A delegating
                                // entry is searched for delegates of the 256 kind instead.
                                if (entry is PositionAwareNode) {
                                    entry.onPositioned(NodeUtils.requireCoordinator(entry, 256))
                                } else if ((entry.kindSet and 256) != 0 && entry is DelegatingNode) {
                                    var child: ModifierNode? = entry.delegate
                                    var matches = 0
                                    while (child != null) {
                                        if ((child.kindSet and 256) != 0) {
                                            matches++
                                            if (matches == 1) {
                                                entry = child
                                            } else {
                                                if (stack == null) {
                                                    stack = ObjectVector(arrayOfNulls<ModifierNode>(16))
                                                }
                                                if (entry != null) {
                                                    stack.add(entry)
                                                    entry = null
                                                }
                                                stack.add(child)
                                            }
                                        }
                                        child = child.child
                                    }
                                    if (matches == 1) {
                                        continue
                                    }
                                }
                                // When nothing was matched to descend into, the next entry is
                                // popped from the stack. The walk ends once the stack is empty or
                                // was never created.
                                entry = NodeUtils.pop(stack)
                            }
                        }
                        // A node whose aggregate set lacks bit value 256 has no later node of that
                        // kind, so the chain walk stops early.
                        if ((current.aggregateKindSet and 256) == 0) {
                            break
                        }
                        current = current.child
                    }
                }
            }
            // The flag is cleared even when the checks above skipped the callbacks. Children are
            // then visited depth-first, in order, whatever this node's state was.
            node.needsPositionDispatch = false
            val children = node.children()
            val count = children.size
            if (count > 0) {
                val content = children.content
                do {
                    dispatchToNodes(content[index] as UiNode)
                    index++
                } while (index < count)
            }
        }
    }
}
