package app.library

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

private class ActionSuspendLambda(
    private val action: () -> Unit,
    private val kind: Int,
) {
    // kind selects which pointer handler forwards to the action
    suspend operator fun invoke(scope: PointerInputScope) {
        // Both detectors suspend for as long as the pointer input stays active, so this call
        // does not return while gestures are handled.
        when (kind) {
            0 -> scope.detectVerticalDragGestures(
                onVerticalDrag = ActionDispatchLambda(action)
            )
            else -> scope.detectTapGestures { ActionCallback(1, action)(it) }
        }
    }
}

/** MiniPlayer's swipe up, its pointer input. */
internal suspend fun PointerInputScope.detectOpenGestures(onOpen: () -> Unit) = ActionSuspendLambda(onOpen, 0)(this)
