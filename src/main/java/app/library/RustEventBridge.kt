/*
 * Relays each onEvent name and JSON to mainHandler as a MediaEventTask.
 */
package app.library

import app.library.PlaybackStore.mainHandler
import uniffi.encore_ffi.EventListener

class RustEventBridge : EventListener {
    override fun onEvent(name: String, json: String) {
        mainHandler.post(MediaEventTask(0, name, json))
    }
}
