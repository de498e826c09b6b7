/*
 * Pairs a heading with the items listed beneath it.
 */
package app.library

data class Section(val title: String, val items: List<Any>)
