/*
 * Wraps one native EncoreCore object in a Kotlin class whose methods lower their arguments with
 * FfiConverter objects, call the matching UniffiLib.INSTANCE function on a pointer from
 * uniffiClonePointer, and lift the result back into Kotlin types. Every interface method goes
 * through callWithPointer, which raises callCounter for the length of the native call. destroy and
 * close drop the count of 1 given at creation, and whichever decrement reaches zero calls
 * cleanable.clean(), which runs UniffiCleanAction to free the native object. Suspend methods only
 * create a native future inside callWithPointer, then hand it to uniffiRustCallAsync with poll,
 * complete and free functions that match the return shape. Plain methods finish their work with
 * uniffiRustCall or uniffiRustCallWithError, and any call after the object is destroyed throws
 * IllegalStateException.
 */
package uniffi.encore_ffi

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Holds one native pointer and its cleaner registration. The atomic flag and counter let calls and
 * destroy run on different threads without the pointer being freed during a call. Because it
 * implements AutoCloseable, use { } blocks end by calling close, which frees the native object as
 * soon as no call is in flight.
 */
open class EncoreCore : Disposable, AutoCloseable, EncoreCoreInterface
{

    // The cleaner action is still registered here, but its run does nothing because pointer?.let
    // skips null. Any method call fails at pointer!! inside uniffiClonePointer with a
    // NullPointerException before reaching native code.
    @Suppress("UNUSED_PARAMETER")
    /**
     * @suppress
     * This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    constructor(noPointer: NoPointer) {
        this.pointer = null
        // pointer here is the property just set to null, because the parameter is named noPointer,
        // so the action receives null.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    // The pointer given here is the one UniffiCleanAction later frees. Wrapping the same pointer
    // in two instances would make both free it.
    constructor(pointer: Pointer) {
        this.pointer = pointer
        // The action captures only the pointer value, not this, so the registration holds no
        // reference back to the object that could keep it reachable.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    // Null only for instances built with the NoPointer constructor. It is never reassigned, and it
    // is read only by uniffiClonePointer.
    val pointer: Pointer?
    val cleanable: UniffiCleaner.Cleanable

    // Makes sure the creation count is dropped at most once, however many times destroy or close
    // are called and from whichever threads.
    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // Starts at 1 for the object's own reference, and each callWithPointer in progress adds one.
    // Example: a fresh object is at 1, a call starts and it goes to 2, destroy runs and it drops
    // to 1, the call ends and it reaches 0, so clean runs after the call rather than during it.
    private val callCounter: AtomicLong = AtomicLong(1)

    // A second or later call does nothing. If calls are still in flight, the free is left to the
    // last of them to finish.
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // clean() is reached at most once from this class, because once the counter is 0
                // callWithPointer refuses to raise it again.
                cleanable.clean()
            }
        }
    }

    // @Synchronized only serialises close calls against each other. Idempotence comes from the
    // atomic flag in destroy, so mixing close and destroy calls still drops the count once.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Raises the counter, runs block with a pointer from uniffiClonePointer, then lowers it again,
    // so the free can never happen between the liveness check and the end of block. block is not a
    // suspend lambda, so the count covers only the synchronous part of each method.
    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            // This is a snapshot. If another thread changes the counter before compareAndSet, the
            // CAS fails and the loop reads the value again.
            val c = this.callCounter.get()
            // Zero means the final decrement has already happened and clean() has been called, so
            // the pointer must not be handed to native code.
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            // Refusing at Long.MAX_VALUE keeps c + 1 from wrapping to a negative value, which
            // would break the zero test in every later decrement.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            // uniffiClonePointer is itself a native call and may throw. The finally below still
            // undoes the increment in that case, so a failed clone cannot leave the counter stuck
            // above zero.
            return block(this.uniffiClonePointer())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // If destroy ran while this call was in progress, this decrement is the one that
                // reaches zero, so clean() is invoked from here, on the thread that made the call.
                cleanable.clean()
            }
        }
    }

    // Frees the Rust object, if there is one, when the cleaner runs.
    class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        /**
         * Makes the native free call through uniffiRustCall with its own status slot. A null
         * pointer, as from the NoPointer constructor, skips the call entirely.
         */
        override fun run() {
            pointer?.let { ptr ->
                uniffiRustCall { status ->
                    UniffiLib.INSTANCE.uniffi_encore_ffi_fn_free_encorecore(
                        ptr,
                        status,
                    )
                }
            }
        }
    }

    // Every method passes the result of the native clone function to its native call, not the
    // stored pointer. Called outside callWithPointer, it gets no protection from the call counter.
    // On a NoPointer instance, pointer!! throws before any native call.
    fun uniffiClonePointer(): Pointer {
        return uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_encore_ffi_fn_clone_encorecore(
                pointer!!,
                status,
            )
        }
    }

    // Lowers config, listener and the optional store, then calls the native constructor through
    // uniffiRustCallWithError. A native failure is thrown as CoreException before any cleaner is
    // registered, and the returned pointer goes to the Pointer constructor. Leaving store out
    // passes null, which FfiConverterOptionalTypeSecretStore lowers as absent.
    @Throws(CoreException::class) constructor(
        config: CoreConfig, 
        listener: EventListener, 
        store: SecretStore? = null): this(
                    uniffiRustCallWithError(CoreException) { _status ->
                UniffiLib.INSTANCE.uniffi_encore_ffi_fn_constructor_encorecore_new(
                    FfiConverterTypeCoreConfig.lower(config),
                FfiConverterTypeEventListener.lower(listener),
                FfiConverterOptionalTypeSecretStore.lower(store),
                _status)
        }
    )

    

    // Pattern shared by every suspend method below. callWithPointer creates the native future and
    // returns its handle at once, so the counter is raised only for that step, not while the
    // future runs. uniffiRustCallAsync then drives the future with the poll, complete and free
    // functions and raises errors through CoreException.ErrorHandler. The _void trio pairs with
    // the { Unit } lift, so a new return type means switching all three functions and the lift
    // together.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun addToPlaylist(`playlistId`: kotlin.String, `ids`: List<kotlin.String>) {
        return uniffiRustCallAsync(
        callWithPointer {
        // ids is lowered as one sequence, so an empty list still results in exactly one native
        // call.
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_add_to_playlist(
            it,
            FfiConverterString.lower(`playlistId`),FfiConverterSequenceString.lower(`ids`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // Uses the same void future trio and error handler as addToPlaylist. The whole ids list goes
    // over in a single call, even when it is empty.
    @Suppress("UNCHECKED_CAST")override suspend fun addToQueue(`ids`: List<kotlin.String>) {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_add_to_queue(
            it,
            FfiConverterSequenceString.lower(`ids`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // Returns text. The result comes through the rust_buffer future variants, and
    // FfiConverterString.lift decodes that buffer into a String. The same trio and lift serve
    // every method below whose name ends in Json.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun albumJson(`id`: kotlin.String): kotlin.String {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_album_json(
            it,
            FfiConverterString.lower(`id`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // Same shape as albumJson; only the native function called differs.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun artistJson(`id`: kotlin.String): kotlin.String {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_artist_json(
            it,
            FfiConverterString.lower(`id`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // Synchronous call with no error type, so only failures handled inside uniffiRustCall itself
    // can surface. The raw return value is lifted into AudioCapabilities only after
    // callWithPointer returns, so lifting runs after the counter has been lowered.
    override fun audioCapabilities(): AudioCapabilities {
            return FfiConverterTypeAudioCapabilities.lift(
    callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_audio_capabilities(
        it, _status)
}
    }
    )
    }

    
    // Blocking call whose native return value is lifted by FfiConverterBoolean. reason is lowered
    // as a plain String, and no CoreException path is used here.
    override fun `checkProxies`(`reason`: kotlin.String): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_check_proxies(
        it,
        FfiConverterString.lower(`reason`),_status)
}
    }
    )
    }

    

    // name is optional, so FfiConverterOptionalString sends null as absent rather than as some
    // string value. The result is lifted as a String.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `createPlaylist`(`name`: kotlin.String?): kotlin.String {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_create_playlist(
            it,
            FfiConverterOptionalString.lower(`name`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // Takes no arguments and returns nothing. The native call completes synchronously under
    // callWithPointer, on the caller's thread.
    override fun `debugKillProxies`()
        {
            callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_debug_kill_proxies(
        it, _status)
}
    }
    }

    
    // Same blocking, argument-free shape as debugKillProxies, calling a different native function.
    override fun `debugKillProxyOnLoad`()
        {
            callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_debug_kill_proxy_on_load(
        it, _status)
}
    }
    }

    

    // fn and argsJson go over as two plain strings, and the reply is lifted as a String. Nothing
    // on this side checks that argsJson parses or that fn is recognised, so such problems can only
    // come back as CoreException from the future.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `invoke`(`fn`: kotlin.String, `argsJson`: kotlin.String): kotlin.String {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_invoke(
            it,
            FfiConverterString.lower(`fn`),FfiConverterString.lower(`argsJson`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // The buffer result is lifted by FfiConverterSequenceBoolean into List<Boolean>. Nothing in
    // this code ties the length of that list to the length of ids.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `like`(`ids`: List<kotlin.String>): List<kotlin.Boolean> {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_like(
            it,
            FfiConverterSequenceString.lower(`ids`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterSequenceBoolean.lift(it) },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // Sends only the pointer. The JSON reply is decoded by FfiConverterString.lift like the other
    // Json methods.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `likedSongsJson`(): kotlin.String {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_liked_songs_json(
            it,
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    
    // Synchronous and without an error type. The arguments are lowered in a fixed order that must
    // match the native signature: pid by FfiConverterULong, event as a String, positionMs by
    // FfiConverterDouble, then detail as a String.
    override fun `media3Event`(`pid`: kotlin.ULong, `event`: kotlin.String, `positionMs`: kotlin.Double, `detail`: kotlin.String)
        {
            callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_media3_event(
        it,
        FfiConverterULong.lower(`pid`),FfiConverterString.lower(`event`),FfiConverterDouble.lower(`positionMs`),FfiConverterString.lower(`detail`),_status)
}
    }
    }

    

    // Void future with no arguments beyond the pointer; errors surface through
    // CoreException.ErrorHandler.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `nextTrack`() {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_next_track(
            it,
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // trackId is lowered as a String, and completion yields Unit through the void trio.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `play`(`trackId`: kotlin.String) {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_play(
            it,
            FfiConverterString.lower(`trackId`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // index is unsigned and lowered by FfiConverterUInt. positionMs is optional, so passing null
    // sends it as absent rather than as 0.0.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `playIndex`(`index`: kotlin.UInt, `positionMs`: kotlin.Double?) {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_play_index(
            it,
            FfiConverterUInt.lower(`index`),FfiConverterOptionalDouble.lower(`positionMs`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // Same shape as albumJson, taking one id and returning JSON text.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `playlistJson`(`id`: kotlin.String): kotlin.String {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_playlist_json(
            it,
            FfiConverterString.lower(`id`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // No arguments besides the pointer; the reply is lifted as a String.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `playlistsJson`(): kotlin.String {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_playlists_json(
            it,
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // Blocking read whose native Double is lifted after callWithPointer returns. It needs no
    // future, so it never suspends.
    override fun `position`(): kotlin.Double {
            return FfiConverterDouble.lift(
    callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_position(
        it,_status)
}
    }
    )
    }

    

    // Mirror of nextTrack: a void future with no arguments.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `prevTrack`() {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_prev_track(
            it,
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // Returns JSON text through the rust_buffer trio, like the other Json methods.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `queueJson`(): kotlin.String {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_queue_json(
            it,
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // kind is optional and sent as absent when null. The buffer is lifted into a StreamInfo value
    // by FfiConverterTypeStreamInfo, not into a string.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `resolveStream`(`videoId`: kotlin.String, `kind`: kotlin.String?): StreamInfo {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_resolve_stream(
            it,
            FfiConverterString.lower(`videoId`),FfiConverterOptionalString.lower(`kind`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterTypeStreamInfo.lift(it) },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // query and the videos flag are lowered as a String and a Boolean. Unlike searchAllJson, which
    // takes the same arguments, the buffer is lifted into List<Song> by
    // FfiConverterSequenceTypeSong.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `search`(`query`: kotlin.String, `videos`: kotlin.Boolean): List<Song> {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_search(
            it,
            FfiConverterString.lower(`query`),FfiConverterBoolean.lower(`videos`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterSequenceTypeSong.lift(it) },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // Takes the same two arguments as search but returns the raw JSON String instead of typed Song
    // values.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `searchAllJson`(`query`: kotlin.String, `videos`: kotlin.Boolean): kotlin.String {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_search_all_json(
            it,
            FfiConverterString.lower(`query`),FfiConverterBoolean.lower(`videos`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // positionSec is lowered as a Double with no range check on this side, so negative or NaN
    // values reach the native call unchanged.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `seek`(`positionSec`: kotlin.Double) {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_seek(
            it,
            FfiConverterDouble.lower(`positionSec`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // value is passed as a free-form String. No check on its content happens in Kotlin before the
    // future is created.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `setRepeat`(`value`: kotlin.String) {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_set_repeat(
            it,
            FfiConverterString.lower(`value`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // key and valueJson go over as two strings, and neither is validated here. The void future
    // completes with Unit or raises CoreException.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `setSetting`(`key`: kotlin.String, `valueJson`: kotlin.String) {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_set_setting(
            it,
            FfiConverterString.lower(`key`),FfiConverterString.lower(`valueJson`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    
    // The only blocking method that uses uniffiRustCallWithError(CoreException), so a native error
    // is thrown here as CoreException. percent is lowered by FfiConverterLong with no range check
    // in Kotlin.
    override fun `setVolume`(`percent`: kotlin.Long)
        {
            return callWithPointer {
    uniffiRustCallWithError(CoreException) { _status ->
    UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_set_volume(
        it,
        FfiConverterLong.lower(`percent`),_status)
}
}
    }

    

    // Returns JSON text through the same rust_buffer trio and String lift as the other Json
    // methods.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `settingsJson`(): kotlin.String {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_settings_json(
            it,
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // Void future with no arguments; it completes with Unit once the native side finishes.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `togglePause`() {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_toggle_pause(
            it,
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    // Same shape as togglePause, calling a different native function.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `toggleShuffle`() {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_toggle_shuffle(
            it,
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    
    // Blocking call with no arguments and no result. The return passes on the Unit that
    // callWithPointer yields.
    override fun `uiMounted`()
        {
            return callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_ui_mounted(
        it, _status)
}
}
    }

    

    // Takes an ids list like like does, but uses the void future trio, so it returns nothing. The
    // whole list is sent in one call.
    @Suppress("UNCHECKED_CAST")
    @Throws(CoreException::class)override suspend fun `unlike`(`ids`: List<kotlin.String>) {
        return uniffiRustCallAsync(
        callWithPointer {
        UniffiLib.INSTANCE.uniffi_encore_ffi_fn_method_encorecore_unlike(
            it,
            FfiConverterSequenceString.lower(`ids`),
        )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_encore_ffi_rust_future_free_void(future) },
        // lift function
        { Unit },
        
        // Error FFI converter
        CoreException.ErrorHandler,
    )
    }

    

    companion object
    

}
