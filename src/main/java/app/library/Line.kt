/*
 * A timed lyric line, with timeMs reading the same millisecond value.
 */
package app.library

data class Line(val ms: Long, val text: String)

typealias LyricLine = Line

val Line.timeMs get() = ms
