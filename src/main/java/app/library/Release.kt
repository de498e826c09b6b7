/*
 * Immutable record of a release's version, code, url, SHA-256 digest, size and notes.
 */
package app.library

data class Release(
    val version: String,
    val code: Int,
    val url: String,
    val sha256: String,
    val size: Long,
    val notes: String,
)
