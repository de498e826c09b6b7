/*
 * Names the stages of the self-update as states of one sealed interface: idle, checking, up to
 * date, found, downloading and installing. The last three carry the release, and the downloading
 * state also carries its progress.
 */
package app.library

/** Where the self-update stands; RewindUpdater publishes it. */
sealed interface UpdateState

object InitialUpdateState : UpdateState
object UpdateChecking : UpdateState
object UpdateUpToDate : UpdateState
data class UpdateAvailable(val release: ReleaseInfo) : UpdateState
data class UpdateProgress(val release: ReleaseInfo, val progress: Float) : UpdateState
data class UpdateInstalling(val release: ReleaseInfo) : UpdateState

typealias ReleaseInfo = Release
typealias UpdateError = FailedState
typealias UnknownSourcesPrompt = NeedsPermission
typealias AvailableState = UpdateAvailable
