/*
 * Keyboard action handler: clears focus, copies the raw text of nameState into pendingName, then
 * passes the trimmed text to onSubmit unless it is blank.
 */
package app.library

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

class NameSubmitAction(
    private val focusManager: FocusManager,
    private val onSubmit: (String) -> Unit,
    private val nameState: MutableState<String>,
    private val pendingName: MutableState<String>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        focusManager.clearFocus()
        pendingName.value = nameState.value
        // Blank or whitespace-only text is still copied to pendingName but never submitted.
        if (!nameState.value.isBlank()) {
            onSubmit.invoke(nameState.value.trim().toString())
        }
    }
}
