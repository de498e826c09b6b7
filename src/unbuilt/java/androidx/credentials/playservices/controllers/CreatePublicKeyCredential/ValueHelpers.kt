package androidx.credentials.playservices.controllers.CreatePublicKeyCredential

import android.content.res.TypedArray
import android.media.MediaMetadataRetriever
import callbacks.ResultSink
import checks.ValueChecks
import format.LongFormatter
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import logging.Logger
import runtime.Composer
import runtime.RuntimeErrors

object ValueHelpers {

    /**
     * Folds one value into a running hash as (hash + i) * i1 and wraps on Int overflow. For
     * example, combineStringHash(0, 31, "a") gives (97 + 0) * 31 = 3007.
     */
    fun combineFloatHash(f: Float, i: Int, i1: Int): Int =
        (f.hashCode() + i) * i1

    fun combineLongHash(i: Int, i1: Int, l: Long): Int =
        (l.hashCode() + i) * i1

    fun combineStringHash(i: Int, i1: Int, s: String): Int =
        (s.hashCode() + i) * i1

    fun combineBooleanHash(i: Int, i1: Int, z: Boolean): Int =
        (z.hashCode() + i) * i1

    /**
     * For example, formatIntPair(3, 4, "x=", ", y=") returns "x=3, y=4".
     */
    fun formatIntPair(i: Int, i1: Int, s: String, s1: String): String =
        StringBuilder(s).append(i).append(s1).append(i1).toString()

    fun concatIntAndString(i: Int, s: String): String =
        StringBuilder(s).append(i).toString()

    fun concatIntAndTwoStrings(i: Int, s: String, s1: String): String =
        StringBuilder(s).append(i).append(s1).toString()

    fun concatTwoStrings(s: String, s1: String): String =
        StringBuilder(s).append(s1).toString()

    fun concatThreeStrings(s: String, s1: String, s2: String): String =
        StringBuilder(s).append(s1).append(s2).toString()

    /**
     * Appends to the caller's builder, then returns its whole contents, including anything
     * appended earlier.
     */
    fun appendFloatAndChar(builder: StringBuilder, f: Float, c: Char): String {
        builder.append(f)
        builder.append(c)
        return builder.toString()
    }

    fun appendTwoStrings(builder: StringBuilder, s: String, s1: String): String {
        builder.append(s)
        builder.append(s1)
        return builder.toString()
    }

    fun newBuilderWithInt(i: Int, s: String, s1: String): StringBuilder =
        StringBuilder(s).append(i).append(s1)

    fun createCheckedBuilder(s: String, s1: String): StringBuilder {
        val b = StringBuilder()
        return b
    }

    fun validateInts(i: Int, i1: Int, i2: Int, i3: Int, i4: Int) {
        ValueChecks.check(i)
        ValueChecks.check(i1)
        ValueChecks.check(i2)
        ValueChecks.check(i3)
        ValueChecks.check(i4)
    }

    fun logIntPair(i: Int, s: String, s1: String) {
        Logger.log(s1, StringBuilder(s).append(i).toString())
    }

    fun putIntEntries(i: Int, map: HashMap<String, Int>, s: String, i1: Int, s1: String) {
        map.put(s, i)
        map.put(s1, i1)
    }

    fun setAndAppend(i: Int, p: Composer, i1: Int, h: ResultSink) {
        p.updateRememberedValue(i)
        p.apply(i1, h)
    }

    fun appendTimestamp(l: Long, builder: StringBuilder, s: String) {
        builder.append(LongFormatter.format(l))
        builder.append(s)
    }

    /**
     * Null matches no branch and throws IllegalArgumentException.
     */
    fun closeQuietly(closeable: AutoCloseable?) {
        when (closeable) {
            is AutoCloseable -> closeable.close()
            is ExecutorService -> {
                val service = closeable
                // The shared common pool is never shut down here, since other code runs on it.
                if (service !== ForkJoinPool.commonPool()) {
                    var terminated = service.isTerminated
                    if (!terminated) {
                        service.shutdown()
                        var interrupted = false
                        // Waits in one-day slices until terminated. The first interrupt escalates
                        // to shutdownNow, and the interrupt flag is restored after the wait so
                        // callers still see it.
                        while (!terminated) {
                            try {
                                terminated = service.awaitTermination(1L, TimeUnit.DAYS)
                            } catch (e: InterruptedException) {
                                if (!interrupted) {
                                    service.shutdownNow()
                                    interrupted = true
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt()
                        }
                    }
                }
            }
            is TypedArray -> closeable.recycle()
            is MediaMetadataRetriever -> closeable.release()
            else -> throw IllegalArgumentException()
        }
    }

    fun checkNotNullCast(o: Any?) {
        if (o != null) throw ClassCastException()
    }

    fun logConcat(s: String, s1: String, s2: String) {
        Logger.log(s2, StringBuilder(s).append(s1).toString())
    }

    fun appendFourFields(builder: StringBuilder, i: Int, s: String, s1: String, s2: String) {
        builder.append(i)
        builder.append(s)
        builder.append(s1)
        builder.append(s2)
    }

    /**
     * Never returns normally: the NullPointerException is thrown if raise does not throw first.
     */
    fun appendAndFail(builder: StringBuilder, i: Int, s: String, s1: String, s2: String) {
        builder.append(i)
        builder.append(s)
        builder.append(s1)
        builder.append(s2)
        RuntimeErrors.raise(builder.toString())
        throw NullPointerException()
    }
}
