/*
 * An UpdateState value that carries the Release it applies to.
 */
package app.library

data class NeedsPermission(val release: Release) : UpdateState
