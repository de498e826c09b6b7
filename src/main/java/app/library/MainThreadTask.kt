package app.library

import app.sona.music.MainActivity

/**
 * Each kind casts target to one fixed type, so kind and target must be passed as a matching pair.
 */
class MainThreadTask(
    val kind: Int,
    val target: Any,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as MainActivity
                // Any failure from get() is swallowed.
                runCatching { activity.controllerFuture.value.get() }
            }
        }
    }
}
