/*
 * Wraps a MainTab so it can be used as a ListEntry value.
 */
package app.library

data class Main(val tab: MainTab) : ListEntry
