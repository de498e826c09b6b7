/*
 * Holds an update failure's message and the release it concerned, if any.
 */
package app.library

data class FailedState(val message: String, val release: ReleaseInfo?) : UpdateState {
    override fun toString(): String = "Failed(message=$message, release=$release)"
}
