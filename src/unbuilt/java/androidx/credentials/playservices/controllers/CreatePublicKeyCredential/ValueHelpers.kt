/*
 * Small helpers for hashing, string building, logging, map filling and releasing resources; the
 * object keeps no state of its own. The hash helpers compute (hashCode + seed) * factor, so
 * feeding one result in as the next seed folds several fields into one Int. String helpers either
 * start a fresh StringBuilder from a prefix or append to a builder the caller owns, which they
 * mutate. closeQuietly picks how to release a resource by its runtime type.
 */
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
import androidx.compose.runtime.Composer
import runtime.RuntimeErrors

object ValueHelpers {

    /**
     * Folds one value into a running hash as (hash + seed) * factor and wraps on Int overflow. For
     * example, combineStringHash(0, 31, "a") gives (97 + 0) * 31 = 3007.
     */
    fun combineFloatHash(input: Float, seed: Int, factor: Int): Int =
        (input.hashCode() + seed) * factor

    /**
     * Uses Long.hashCode, the high and low 32 bits XORed together: combineLongHash(0, 31, 1L)
     * gives 1 * 31 = 31. Unlike combineFloatHash, the seed and factor come before the input here.
     */
    fun combineLongHash(seed: Int, factor: Int, input: Long): Int =
        (input.hashCode() + seed) * factor

    fun combineStringHash(seed: Int, factor: Int, input: String): Int =
        (input.hashCode() + seed) * factor

    /**
     * Boolean.hashCode is 1231 for true and 1237 for false, so combineBooleanHash(0, 31, true)
     * gives 1231 * 31 = 38161.
     */
    fun combineBooleanHash(seed: Int, factor: Int, input: Boolean): Int =
        (input.hashCode() + seed) * factor

    /**
     * For example, formatIntPair(3, 4, "x=", ", y=") returns "x=3, y=4".
     */
    fun formatIntPair(firstNumber: Int, secondNumber: Int, prefix: String, separator: String): String =
        StringBuilder(prefix).append(firstNumber).append(separator).append(secondNumber).toString()

    /**
     * The prefix goes first despite the parameter order: concatIntAndString(5, "n=") returns
     * "n=5".
     */
    fun concatIntAndString(number: Int, prefix: String): String =
        StringBuilder(prefix).append(number).toString()

    fun concatIntAndTwoStrings(number: Int, prefix: String, suffix: String): String =
        StringBuilder(prefix).append(number).append(suffix).toString()

    fun concatTwoStrings(prefix: String, suffix: String): String =
        StringBuilder(prefix).append(suffix).toString()

    fun concatThreeStrings(prefix: String, middle: String, suffix: String): String =
        StringBuilder(prefix).append(middle).append(suffix).toString()

    /**
     * Appends to the given builder, then returns its whole contents, including anything
     * appended earlier.
     */
    fun appendFloatAndChar(builder: StringBuilder, number: Float, suffix: Char): String {
        // The Float is appended in its toString form, so 1.5f and 'x' add "1.5x".
        builder.append(number)
        builder.append(suffix)
        return builder.toString()
    }

    fun appendTwoStrings(builder: StringBuilder, firstText: String, secondText: String): String {
        builder.append(firstText)
        builder.append(secondText)
        return builder.toString()
    }

    /**
     * Returns the builder rather than a String so the caller can keep appending.
     */
    fun newBuilderWithInt(number: Int, prefix: String, suffix: String): StringBuilder =
        StringBuilder(prefix).append(number).append(suffix)

    fun createCheckedBuilder(prefix: String, suffix: String): StringBuilder {
        return StringBuilder()
    }

    fun validateInts(firstValue: Int, secondValue: Int, thirdValue: Int, fourthValue: Int, fifthValue: Int) {
        ValueChecks.check(firstValue)
        ValueChecks.check(secondValue)
        ValueChecks.check(thirdValue)
        ValueChecks.check(fourthValue)
        ValueChecks.check(fifthValue)
    }

    /**
     * The tag is Logger's first argument; the message is the prefix followed by the number.
     */
    fun logIntPair(number: Int, prefix: String, tag: String) {
        Logger.log(tag, StringBuilder(prefix).append(number).toString())
    }

    /**
     * HashMap.put replaces an existing key, so if both keys are equal the map ends up holding
     * secondValue.
     */
    fun putIntEntries(firstValue: Int, map: HashMap<String, Int>, firstKey: String, secondValue: Int, secondKey: String) {
        map.put(firstKey, firstValue)
        map.put(secondKey, secondValue)
    }

    /**
     * The remembered value is written to the current slot before apply runs.
     */
    fun setAndAppend(remembered: Int, composer: Composer, number: Int, sink: ResultSink) {
        composer.updateRememberedValue(remembered)
        composer.apply(number, sink)
    }

    /**
     * Nothing is returned; the formatted timestamp and suffix are left in the caller's builder.
     */
    fun appendTimestamp(timestamp: Long, builder: StringBuilder, suffix: String) {
        builder.append(LongFormatter.format(timestamp))
        builder.append(suffix)
    }

    /**
     * Null matches no branch and throws IllegalArgumentException.
     */
    fun closeQuietly(closeable: AutoCloseable?) {
        // Branches are tested top to bottom and the first type that matches decides how the
        // resource is released.
        when (closeable) {
            is AutoCloseable -> closeable.close()
            is ExecutorService -> {
                val service = closeable
                // The shared common pool is never shut down here, since other code runs on it.
                if (service !== ForkJoinPool.commonPool()) {
                    // An executor that has already terminated needs neither a shutdown nor a wait.
                    var terminated = service.isTerminated
                    if (!terminated) {
                        service.shutdown()
                        var interrupted = false
                        // Waits in one-day slices until terminated. The first interrupt escalates
                        // to shutdownNow, and the interrupt flag is restored after the wait so
                        // callers still see it.
                        while (!terminated) {
                            try {
                                // awaitTermination returns false when the day passes without
                                // termination, and an interrupt also leaves terminated false, so
                                // either way the loop waits again.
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

    fun checkNotNullCast(input: Any?) {
        if (input != null) throw ClassCastException()
    }

    /**
     * As in logIntPair, the tag goes to Logger first and the message is prefix plus suffix.
     */
    fun logConcat(prefix: String, suffix: String, tag: String) {
        Logger.log(tag, StringBuilder(prefix).append(suffix).toString())
    }

    /**
     * Appends in order number, firstText, secondText, thirdText; the result stays in the caller's
     * builder.
     */
    fun appendFourFields(builder: StringBuilder, number: Int, firstText: String, secondText: String, thirdText: String) {
        builder.append(number)
        builder.append(firstText)
        builder.append(secondText)
        builder.append(thirdText)
    }

    /**
     * Never returns normally: the NullPointerException is thrown if raise does not throw first.
     */
    fun appendAndFail(builder: StringBuilder, number: Int, firstText: String, secondText: String, thirdText: String) {
        builder.append(number)
        builder.append(firstText)
        builder.append(secondText)
        builder.append(thirdText)
        // The message is the builder's whole contents, including anything the caller appended
        // before this call.
        RuntimeErrors.raise(builder.toString())
        throw NullPointerException()
    }
}
