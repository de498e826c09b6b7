/*
 * Wraps an Item so it can be used as a ListEntry value.
 */
package app.library

data class Collection(val item: Item) : ListEntry
