package app.library

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

// Callback that updates [state]; what it does with the received value depends on [caseId].
class StateUpdateAction(
    val state: MutableState<*>,
    val caseId: Int
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        // Cast once so any branch can write; each branch's own cast throws ClassCastException when
        // the value type does not match caseId.
        val mutableState = state as MutableState<Any?>
        when (caseId) {
            4 -> mutableState.value = value as String
            // High 32 bits of the packed value
            5 -> mutableState.value = (value as IntSize).width.toFloat()

            // Low 32 bits of the packed value
            7 -> mutableState.value = (value as IntSize).height
            // Keep only the digits
            9 -> {
                // For example "(12) 34-5" becomes "12345", and only the first six digits are kept.
                val digits = (value as String).filter { it.isDigit() }
                mutableState.value = digits.take(6)
            }

            10 -> mutableState.value = (value as String).trim()
            11 -> mutableState.value = value as String
            12 -> mutableState.value = value as String
            14 -> mutableState.value = value as String
            else -> {
                // Only this branch accepts null; every other branch casts to a non-null type and
                // throws on null.
                mutableState.value = value as String?
            }
        }
    }
}
