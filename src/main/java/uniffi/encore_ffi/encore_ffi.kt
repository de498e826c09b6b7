// The common runtime of the uniffi binding for the native engine encore_ffi: the JNA library, the
// buffers and converters, the call helpers and the records the other files of this package use.
package uniffi.encore_ffi

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.Structure
import com.sun.jna.internal.Cleaner
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * JNA lays the fields out in this order, so the order must match the engine's buffer struct:
 * capacity, then len, then data.
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    /**
     * capacity is the allocated size in bytes; len is how many of those bytes hold data.
     */
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    /**
     * ByValue is the form that the native functions below take and return by value.
     */
    class ByValue : RustBuffer(), Structure.ByValue

    /**
     * Only the three fields are copied, so both structures then point at the same native memory,
     * and freeing through one frees it for the other.
     */
    internal fun setValue(other: RustBuffer) {
        capacity = other.capacity
        len = other.len
        data = other.data
    }

    /**
     * Returns null when data is null. Otherwise the view covers only the first len bytes, read
     * big-endian, the byte order every converter here uses.
     */
    fun asByteBuffer(): ByteBuffer? = data?.getByteBuffer(0, len)?.order(ByteOrder.BIG_ENDIAN)

    companion object {
        // Both calls go through uniffiRustCall, so a native panic during allocation or freeing
        // surfaces as InternalException.
        internal fun alloc(size: ULong = 0UL) = uniffiRustCall { status ->
            UniffiLib.INSTANCE.ffi_encore_ffi_rustbuffer_alloc(size.toLong(), status)
        }

        internal fun free(buf: RustBuffer.ByValue) = uniffiRustCall { status ->
            UniffiLib.INSTANCE.ffi_encore_ffi_rustbuffer_free(buf, status)
        }
    }
}

/**
 * lift and lower convert a single FFI value. read and write move one value through a buffer.
 * allocationSize must be at least what write puts, because lower sizes the native buffer from it.
 */
interface FfiConverter<KotlinType, FfiType> {
    fun lift(value: FfiType): KotlinType
    fun lower(value: KotlinType): FfiType
    fun read(buf: ByteBuffer): KotlinType
    fun allocationSize(value: KotlinType): ULong
    fun write(value: KotlinType, buf: ByteBuffer)
}

/** Compound types travel as a buffer that write fills and read empties. */
interface FfiConverterRustBuffer<KotlinType> : FfiConverter<KotlinType, RustBuffer.ByValue> {
    /**
     * The buffer is freed in finally, so it is released even when read throws. A buffer with null
     * data reads as an empty byte buffer.
     */
    override fun lift(value: RustBuffer.ByValue): KotlinType {
        try {
            return read(value.asByteBuffer() ?: ByteBuffer.allocate(0))
        } finally {
            RustBuffer.free(value)
        }
    }

    /**
     * The engine allocates capacity from allocationSize, and len is then set to the bytes actually
     * written. For example, a list of two Booleans sizes 4 + 1 + 1 = 6; write puts the count and
     * two bytes, leaving position 6, so len is 6.
     */
    override fun lower(value: KotlinType): RustBuffer.ByValue {
        val rbuf = RustBuffer.alloc(allocationSize(value))
        val bbuf = rbuf.data!!.getByteBuffer(0, rbuf.capacity).order(ByteOrder.BIG_ENDIAN)
        write(value, bbuf)
        rbuf.len = bbuf.position().toLong()
        return rbuf
    }
}

object FfiConverterBoolean : FfiConverter<Boolean, Byte> {
    /**
     * Any nonzero byte lifts to true, while lower only ever writes 0 or 1.
     */
    override fun lift(value: Byte) = value.toInt() != 0
    override fun lower(value: Boolean): Byte = if (value) 1 else 0
    override fun read(buf: ByteBuffer) = lift(buf.get())
    override fun allocationSize(value: Boolean) = 1UL
    override fun write(value: Boolean, buf: ByteBuffer) { buf.put(lower(value)) }
}

/**
 * Doubles cross the FFI unchanged and take 8 big-endian bytes inside a buffer.
 */
object FfiConverterDouble : FfiConverter<Double, Double> {
    override fun lift(value: Double) = value
    override fun lower(value: Double) = value
    override fun read(buf: ByteBuffer) = buf.getDouble()
    override fun allocationSize(value: Double) = 8UL
    override fun write(value: Double, buf: ByteBuffer) { buf.putDouble(value) }
}

object FfiConverterLong : FfiConverter<Long, Long> {
    override fun lift(value: Long) = value
    override fun lower(value: Long) = value
    override fun read(buf: ByteBuffer) = buf.getLong()
    override fun allocationSize(value: Long) = 8UL
    override fun write(value: Long, buf: ByteBuffer) { buf.putLong(value) }
}

/**
 * lower reinterprets the bits, so ULong values above Long.MAX_VALUE cross as negative Longs and
 * lift back unchanged; for example, 2^63 lowers to Long.MIN_VALUE.
 */
object FfiConverterULong : FfiConverter<ULong, Long> {
    override fun lift(value: Long) = value.toULong()
    override fun lower(value: ULong) = value.toLong()
    override fun read(buf: ByteBuffer) = lift(buf.getLong())
    override fun allocationSize(value: ULong) = 8UL
    override fun write(value: ULong, buf: ByteBuffer) { buf.putLong(lower(value)) }
}

/**
 * The same bit reinterpretation on 4 bytes: 4294967295u lowers to -1 and lifts back to
 * 4294967295u.
 */
object FfiConverterUInt : FfiConverter<UInt, Int> {
    override fun lift(value: Int) = value.toUInt()
    override fun lower(value: UInt) = value.toInt()
    override fun read(buf: ByteBuffer) = lift(buf.getInt())
    override fun allocationSize(value: UInt) = 4UL
    override fun write(value: UInt, buf: ByteBuffer) { buf.putInt(lower(value)) }
}

/** An optional value is one tag byte (0 absent, 1 present) and then the value. */
open class FfiConverterOptional<T>(private val inner: FfiConverter<T, *>) : FfiConverterRustBuffer<T?> {
    /**
     * Any tag byte other than 0 counts as present.
     */
    override fun read(buf: ByteBuffer): T? = if (buf.get().toInt() == 0) null else inner.read(buf)
    /**
     * For example, a present Double takes 1 + 8 = 9 bytes and null takes 1.
     */
    override fun allocationSize(value: T?) = 1UL + (value?.let { inner.allocationSize(it) } ?: 0UL)
    override fun write(value: T?, buf: ByteBuffer) {
        buf.put(if (value == null) 0 else 1)
        if (value != null) inner.write(value, buf)
    }
}

object FfiConverterOptionalString : FfiConverterOptional<String>(FfiConverterString)
object FfiConverterOptionalDouble : FfiConverterOptional<Double>(FfiConverterDouble)
object FfiConverterOptionalTypeSecretStore : FfiConverterOptional<SecretStore>(FfiConverterTypeSecretStore)

/** A sequence is a 4-byte count and then its items. */
open class FfiConverterSequence<T>(private val inner: FfiConverter<T, *>) : FfiConverterRustBuffer<List<T>> {
    /**
     * The 4-byte count is read first and sets the list size; each item then reads in turn from the
     * same buffer position. A negative count makes List throw IllegalArgumentException.
     */
    override fun read(buf: ByteBuffer) = List(buf.getInt()) { inner.read(buf) }
    /**
     * For example, three Booleans take 4 + 3 × 1 = 7 bytes.
     */
    override fun allocationSize(value: List<T>) = 4UL + value.sumOf { inner.allocationSize(it) }
    override fun write(value: List<T>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { inner.write(it, buf) }
    }
}

object FfiConverterSequenceString : FfiConverterSequence<String>(FfiConverterString)
object FfiConverterSequenceBoolean : FfiConverterSequence<Boolean>(FfiConverterBoolean)

object FfiConverterMapStringString : FfiConverterRustBuffer<Map<String, String>> {
    /**
     * Each entry is a key string followed by its value string; if a key repeats, associate keeps
     * the last value read.
     */
    override fun read(buf: ByteBuffer) = (0 until buf.getInt()).associate { FfiConverterString.read(buf) to FfiConverterString.read(buf) }
    override fun allocationSize(value: Map<String, String>) =
        4UL + value.entries.sumOf { FfiConverterString.allocationSize(it.key) + FfiConverterString.allocationSize(it.value) }
    override fun write(value: Map<String, String>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { (k, v) -> FfiConverterString.write(k, buf); FfiConverterString.write(v, buf) }
    }
}

class InternalException(message: String) : kotlin.Exception(message)

/** The engine's one error: its message is the engine's own text, such as "wrong_code:2". */
sealed class CoreException(message: String) : kotlin.Exception(message) {
    class Failed(message: String) : CoreException(message)

    /**
     * uniffiCheckCallStatus uses this handler to turn an error status's buffer into the
     * CoreException it throws; FfiConverterTypeCoreError does the decoding.
     */
    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<CoreException> {
        override fun lift(error_buf: RustBuffer.ByValue): CoreException = FfiConverterTypeCoreError.lift(error_buf)
    }
}

interface Disposable {
    fun destroy()
}

data class CoreConfig(var dataDir: String, var cacheDir: String, var exportDir: String?)

/**
 * Only videoId, title, artists and json are required; every other field may be null.
 */
data class Song(
    var videoId: String,
    var title: String,
    var artists: String,
    var artistId: String?,
    var album: String?,
    var albumId: String?,
    var duration: String?,
    var thumbnail: String?,
    var json: String,
)

data class AudioCapabilities(var pitch: Boolean, var reverb: Boolean, var speed: Boolean, var eqFlavor: String)

/** Objects handed to the engine stay here; only their handle crosses. Handles start at 1. */
internal class UniffiHandleMap<T : Any> {
    /**
     * Entries stay in the map until remove takes them out, so a handle is only valid between
     * insert and remove.
     */
    private val map = ConcurrentHashMap<Long, T>()
    /**
     * getAndIncrement gives each insert its own number, even under concurrent inserts, and the
     * first handle is 1.
     */
    private val counter = AtomicLong(1)

    fun insert(obj: T): Long = counter.getAndIncrement().also { map[it] = obj }
    /**
     * get leaves the entry in place, while remove takes it out, so a second remove of the same
     * handle throws InternalException.
     */
    fun get(handle: Long): T = map[handle] ?: throw InternalException("UniffiHandleMap.get: Invalid handle")
    fun remove(handle: Long): T = map.remove(handle) ?: throw InternalException("UniffiHandleMap: Invalid handle")
}

/** An EventListener that lives in the engine; the engine never hands one out, but lift needs the type. */
class EventListenerImpl(private val pointer: Pointer) : EventListener {
    override fun onEvent(eventName: String, eventJson: String) = uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_eventlistener_on_event(pointer, FfiConverterString.lower(eventName), FfiConverterString.lower(eventJson), status)
    }
}

/** A SecretStore that lives in the engine; the engine never hands one out, but lift needs the type. */
class SecretStoreImpl(private val pointer: Pointer) : SecretStore {
    /**
     * The reply is an optional-string buffer that lift reads and frees; a tag byte of 0 gives
     * null.
     */
    override fun get(secretName: String): String? = FfiConverterOptionalString.lift(uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_secretstore_get(pointer, FfiConverterString.lower(secretName), status)
    })
    override fun set(secretName: String, secretValue: String) = uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_secretstore_set(pointer, FfiConverterString.lower(secretName), FfiConverterString.lower(secretValue), status)
    }
    override fun delete(secretName: String) = uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_secretstore_delete(pointer, FfiConverterString.lower(secretName), status)
    }
}

/**
 * The checks run in order: success returns; an error status is lifted by the given handler and
 * thrown; a panic with a message buffer throws that text; a bare panic throws a fixed message; any
 * other code is reported with its number.
 */
internal fun <E : Exception> uniffiCheckCallStatus(errorHandler: UniffiRustCallStatusErrorHandler<E>, status: UniffiRustCallStatus) {
    when {
        status.isSuccess() -> return
        status.isError() -> throw errorHandler.lift(status.error_buf)
        // A panic's buffer holds a message only when len > 0, and lifting it frees the buffer.
        status.isPanic() && status.error_buf.len > 0 -> throw InternalException(FfiConverterString.lift(status.error_buf))
        status.isPanic() -> throw InternalException("Rust panic")
        else -> throw InternalException("Unknown rust call status: ${status.code}")
    }
}

/**
 * A fresh status is made for each call and checked only after callback returns. The native
 * function therefore writes its outcome first, and ret is returned only when that outcome is
 * success.
 */
internal inline fun <U, E : Exception> uniffiRustCallWithError(errorHandler: UniffiRustCallStatusErrorHandler<E>, callback: (UniffiRustCallStatus) -> U): U {
    val status = UniffiRustCallStatus()
    val ret = callback(status)
    uniffiCheckCallStatus(errorHandler, status)
    return ret
}

internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U =
    uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)

/**
 * A poll result of 0 means ready; any other value makes uniffiRustCallAsync poll again.
 */
private const val UNIFFI_RUST_FUTURE_POLL_READY: Byte = 0
/**
 * Continuations wait here while the engine polls; the handle passed as callback data is how the
 * callback finds its continuation.
 */
private val uniffiContinuationHandleMap = UniffiHandleMap<CancellableContinuation<Byte>>()

private object uniffiRustFutureContinuationCallbackImpl : UniffiRustFutureContinuationCallback {
    // remove rather than get, so each continuation is resumed once and then forgotten; a handle
    // used a second time would throw InternalException.
    override fun callback(data: Long, pollResult: Byte) {
        uniffiContinuationHandleMap.remove(data).resume(pollResult)
    }
}

/** Polls the engine's future until it is ready, then completes it into the result and frees it. */
internal suspend fun <T, F, E : Exception> uniffiRustCallAsync(
    rustFuture: Long,
    pollFunc: (Long, UniffiRustFutureContinuationCallback, Long) -> Unit,
    completeFunc: (Long, UniffiRustCallStatus) -> F,
    freeFunc: (Long) -> Unit,
    liftFunc: (F) -> T,
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
): T {
    // Each loop turn inserts a new continuation and suspends until the engine calls back with a
    // poll result.
    try {
        do {
            val pollResult = suspendCancellableCoroutine<Byte> { continuation ->
                pollFunc(rustFuture, uniffiRustFutureContinuationCallbackImpl, uniffiContinuationHandleMap.insert(continuation))
            }
        } while (pollResult != UNIFFI_RUST_FUTURE_POLL_READY)
        // Completion is checked with the caller's error handler, so an engine error becomes its
        // typed exception before liftFunc sees any value.
        return liftFunc(uniffiRustCallWithError(errorHandler) { status -> completeFunc(rustFuture, status) })
    } finally {
        // freeFunc runs in finally, so the future is freed after success, after an error, and when
        // the coroutine is cancelled during a poll.
        freeFunc(rustFuture)
    }
}

@Suppress("FunctionName")
internal interface UniffiLib : Library {
    companion object {
        /** Loads libencore_ffi through jna.library.path and registers the callback vtables. */
        internal val INSTANCE: UniffiLib by lazy {
            // by lazy makes this run once, on first use of INSTANCE, so both callback vtables are
            // registered before any engine call goes through the library.
            Native.load("encore_ffi", UniffiLib::class.java).also { lib ->
                uniffiCallbackInterfaceEventListener.register(lib)
                uniffiCallbackInterfaceSecretStore.register(lib)
            }
        }

        /**
         * Wraps JNA's shared Cleaner: the task runs after value becomes unreachable, or earlier
         * when the returned Cleanable's clean is called.
         */
        internal val CLEANER = UniffiCleaner { value, task -> Cleaner.getCleaner().register(value, task).let { UniffiCleaner.Cleanable(it::clean) } }
    }

    fun ffi_encore_ffi_rustbuffer_alloc(size: Long, status: UniffiRustCallStatus): RustBuffer.ByValue
    fun ffi_encore_ffi_rustbuffer_free(buf: RustBuffer.ByValue, status: UniffiRustCallStatus)
    fun uniffi_encore_ffi_fn_init_callback_vtable_eventlistener(vtable: UniffiVTableCallbackInterfaceEventListener)
    fun uniffi_encore_ffi_fn_init_callback_vtable_secretstore(vtable: UniffiVTableCallbackInterfaceSecretStore)
    fun uniffi_encore_ffi_fn_method_eventlistener_on_event(ptr: Pointer, name: RustBuffer.ByValue, json: RustBuffer.ByValue, status: UniffiRustCallStatus)
    fun uniffi_encore_ffi_fn_method_secretstore_get(ptr: Pointer, name: RustBuffer.ByValue, status: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_encore_ffi_fn_method_secretstore_set(ptr: Pointer, name: RustBuffer.ByValue, value: RustBuffer.ByValue, status: UniffiRustCallStatus)
    fun uniffi_encore_ffi_fn_method_secretstore_delete(ptr: Pointer, name: RustBuffer.ByValue, status: UniffiRustCallStatus)
    fun uniffi_encore_ffi_fn_clone_encorecore(ptr: Pointer, status: UniffiRustCallStatus): Pointer
    fun uniffi_encore_ffi_fn_free_encorecore(ptr: Pointer, status: UniffiRustCallStatus)
    fun uniffi_encore_ffi_fn_constructor_encorecore_new(config: RustBuffer.ByValue, listener: Pointer, store: RustBuffer.ByValue, status: UniffiRustCallStatus): Pointer
    /**
     * Each function here that returns a Long starts an engine future and returns its handle, which
     * uniffiRustCallAsync polls, completes and frees. The functions that take a status instead run
     * at once.
     */
    fun uniffi_encore_ffi_fn_method_encorecore_add_to_playlist(ptr: Pointer, playlistId: RustBuffer.ByValue, ids: RustBuffer.ByValue): Long
    fun uniffi_encore_ffi_fn_method_encorecore_add_to_queue(ptr: Pointer, ids: RustBuffer.ByValue): Long
    fun uniffi_encore_ffi_fn_method_encorecore_album_json(ptr: Pointer, id: RustBuffer.ByValue): Long
    fun uniffi_encore_ffi_fn_method_encorecore_artist_json(ptr: Pointer, id: RustBuffer.ByValue): Long
    fun uniffi_encore_ffi_fn_method_encorecore_audio_capabilities(ptr: Pointer, status: UniffiRustCallStatus): RustBuffer.ByValue
    fun uniffi_encore_ffi_fn_method_encorecore_check_proxies(ptr: Pointer, reason: RustBuffer.ByValue, status: UniffiRustCallStatus): Byte
    fun uniffi_encore_ffi_fn_method_encorecore_create_playlist(ptr: Pointer, name: RustBuffer.ByValue): Long
    fun uniffi_encore_ffi_fn_method_encorecore_debug_kill_proxies(ptr: Pointer, status: UniffiRustCallStatus)
    fun uniffi_encore_ffi_fn_method_encorecore_debug_kill_proxy_on_load(ptr: Pointer, status: UniffiRustCallStatus)
    fun uniffi_encore_ffi_fn_method_encorecore_invoke(ptr: Pointer, fn: RustBuffer.ByValue, argsJson: RustBuffer.ByValue): Long
    fun uniffi_encore_ffi_fn_method_encorecore_like(ptr: Pointer, ids: RustBuffer.ByValue): Long
    fun uniffi_encore_ffi_fn_method_encorecore_liked_songs_json(ptr: Pointer): Long
    /**
     * pid crosses as a Long holding the bits of the interface's ULong.
     */
    fun uniffi_encore_ffi_fn_method_encorecore_media3_event(ptr: Pointer, pid: Long, event: RustBuffer.ByValue, positionMs: Double, detail: RustBuffer.ByValue, status: UniffiRustCallStatus)
    fun uniffi_encore_ffi_fn_method_encorecore_next_track(ptr: Pointer): Long
    fun uniffi_encore_ffi_fn_method_encorecore_play(ptr: Pointer, trackId: RustBuffer.ByValue): Long
    /**
     * index crosses as the Int bits of the interface's UInt, and the optional positionMs crosses
     * as a buffer.
     */
    fun uniffi_encore_ffi_fn_method_encorecore_play_index(ptr: Pointer, index: Int, positionMs: RustBuffer.ByValue): Long
    fun uniffi_encore_ffi_fn_method_encorecore_playlist_json(ptr: Pointer, id: RustBuffer.ByValue): Long
    fun uniffi_encore_ffi_fn_method_encorecore_playlists_json(ptr: Pointer): Long
    fun uniffi_encore_ffi_fn_method_encorecore_position(ptr: Pointer, status: UniffiRustCallStatus): Double
    fun uniffi_encore_ffi_fn_method_encorecore_prev_track(ptr: Pointer): Long
    fun uniffi_encore_ffi_fn_method_encorecore_queue_json(ptr: Pointer): Long
    fun uniffi_encore_ffi_fn_method_encorecore_resolve_stream(ptr: Pointer, videoId: RustBuffer.ByValue, kind: RustBuffer.ByValue): Long
    /**
     * videos crosses as a single byte: 1 for true, 0 for false.
     */
    fun uniffi_encore_ffi_fn_method_encorecore_search(ptr: Pointer, query: RustBuffer.ByValue, videos: Byte): Long
    fun uniffi_encore_ffi_fn_method_encorecore_search_all_json(ptr: Pointer, query: RustBuffer.ByValue, videos: Byte): Long
    fun uniffi_encore_ffi_fn_method_encorecore_seek(ptr: Pointer, positionSec: Double): Long
    fun uniffi_encore_ffi_fn_method_encorecore_set_repeat(ptr: Pointer, value: RustBuffer.ByValue): Long
    fun uniffi_encore_ffi_fn_method_encorecore_set_setting(ptr: Pointer, key: RustBuffer.ByValue, valueJson: RustBuffer.ByValue): Long
    fun uniffi_encore_ffi_fn_method_encorecore_set_volume(ptr: Pointer, percent: Long, status: UniffiRustCallStatus)
    fun uniffi_encore_ffi_fn_method_encorecore_settings_json(ptr: Pointer): Long
    fun uniffi_encore_ffi_fn_method_encorecore_toggle_pause(ptr: Pointer): Long
    fun uniffi_encore_ffi_fn_method_encorecore_toggle_shuffle(ptr: Pointer): Long
    fun uniffi_encore_ffi_fn_method_encorecore_ui_mounted(ptr: Pointer, status: UniffiRustCallStatus)
    fun uniffi_encore_ffi_fn_method_encorecore_unlike(ptr: Pointer, ids: RustBuffer.ByValue): Long
    /**
     * The poll, complete and free functions come in two sets: void for futures with no result, and
     * rust_buffer for futures whose result is a buffer that a converter then lifts.
     */
    fun ffi_encore_ffi_rust_future_poll_void(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    fun ffi_encore_ffi_rust_future_complete_void(handle: Long, status: UniffiRustCallStatus)
    fun ffi_encore_ffi_rust_future_free_void(handle: Long)
    fun ffi_encore_ffi_rust_future_poll_rust_buffer(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    fun ffi_encore_ffi_rust_future_complete_rust_buffer(handle: Long, status: UniffiRustCallStatus): RustBuffer.ByValue
    fun ffi_encore_ffi_rust_future_free_rust_buffer(handle: Long)
}
