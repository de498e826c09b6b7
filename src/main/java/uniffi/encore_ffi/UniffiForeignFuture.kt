/*
 * Mirrors a native struct laid out as a Long handle followed by a nullable
 * UniffiForeignFutureFree, in the order FieldOrder fixes for JNA's memory mapping.
 */
package uniffi.encore_ffi

import com.sun.jna.Structure

/**
 * @suppress
 */
@Structure.FieldOrder("handle", "free")
internal open class UniffiForeignFuture(
    @JvmField internal var handle: Long = 0.toLong(),
    @JvmField internal var free: UniffiForeignFutureFree? = null,
): Structure() {
    /**
     * Same layout, but the Structure.ByValue marker makes JNA pass the whole struct by value
     * instead of a pointer to it.
     */
    class UniffiByValue(
        handle: Long = 0.toLong(),
        free: UniffiForeignFutureFree? = null,
    ): UniffiForeignFuture(handle,free,), Structure.ByValue

   internal fun uniffiSetValue(other: UniffiForeignFuture) {
        handle = other.handle
        free = other.free
    }

}
