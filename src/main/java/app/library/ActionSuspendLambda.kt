package app.library

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

private class ActionSuspendLambda(
    private val action: () -> Unit,
    private val kind: Int,
) {
    // kind selects which pointer handler forwards to the action
    suspend operator fun invoke(scope: PointerInputScope) {
        // detectTapGestures suspends for as long as the pointer input stays active, so this call
        // does not return while taps are handled.
        when (kind) {
            0 -> scope.detectTapGestures(
                onTap = ActionDispatchLambda(action)
            )
            else -> v.u1_2.d(scope, ActionCallback(1, action))
        }
    }
}
