package app.library

import java.util.UUID
import kotlin.random.Random
import uniffi.encore_ffi.UniffiLib

        } else if (`index` == 1) {
    PlaybackController.startImport("toggle_pause")
        } else if (`index` == 2) {
    PlaybackController.startImport("next_track")
        } else if (`index` == 3) {
    PlaybackSettings.loadingFlow.value = false
        } else if (`index` == 4) {
    PlaybackSettings.loadingFlow.value = false
        } else if (`index` == 5) {
    PlaybackSettings.loadingFlow.value = true
        } else if (`index` == 6) {
    PlaybackController.startImport("prev_track")
        } else if (`index` == 7) {
    PlaybackController.startImport("prev_track")
        } else if (`index` == 8) {
    PlaybackController.startImport("toggle_pause")
        } else if (`index` == 9) {
    PlaybackController.startImport("next_track")
        } else if (`index` == 10) {
    RewindUpdater.startUpdateCheck()
        } else if (`index` == 11) {
    SessionManager.updateChecked.value = true
        } else if (`index` == 12) {
    // Reads debugMode without using the value; this branch returns Unit.
    PlaybackController.debugMode
        } else if (`index` == 13) {
    SessionManager.updateChecked.value = false
        } else if (`index` == 14) {
    errorFlow.value = null
        } else if (`index` == 15) {
    PlaybackController.startImport("toggle_pause")
        } else if (`index` == 16) {
    PlaybackController.startImport("next_track")
        } else if (`index` == 17) {
    return UUID.randomUUID().toString()
        } else if (`index` == 18) {
    return null
        } else if (`index` == 19) {
    return null
        } else if (`index` == 20) {
    // nextInt(2147418112) yields 0 to 2147418111, so adding 65536 gives 65536 to 2147483647, which
    // is Int.MAX_VALUE and cannot overflow.
    return (Random.nextInt(2147418112) + 65536)
        } else if (`index` == 21) {
    return UniffiLib.Companion.b()
        } else {
    return UniffiLib.Companion.a()
        }
