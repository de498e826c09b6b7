package app.library

import androidx.compose.runtime.MutableState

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
            // Cases 0, 2 and 6 all go through handleReply and differ only in the case number given
            // to StateCallback.
            0 -> handleReply(value as Reply, StateCallback(state, 0))
            1 -> appendItem(state, TextItem(value as String))
            2 -> handleReply(value as Reply, StateCallback(state, 1))
            3 -> mutableState.value = s8.o_2.G(
                s8.o_2.x(state.value as List<*>),
                TextItem(value as String)
            )

            4 -> mutableState.value = value as String
            // High 32 bits of the packed value
            5 -> mutableState.value = ((value as t2.j_2).a shr 32).toInt().toFloat()

            6 -> handleReply(value as Reply, StateCallback(state, 2))
            // Low 32 bits of the packed value
            7 -> mutableState.value = ((value as t2.j_2).a and 0xffffffffL).toInt()
            8 -> {
                val scope = value as z.f_2
                val list = state.value as List<*>
                val size = list.size
                val contentType = ListIndexLambda(12, list)
                val itemContent = ListItemContent(0, list)
                scope.i0(size, contentType, w0.a_2(-632812321, true, itemContent))
            }

            // Keep only the digits
            9 -> {
                // For example "(12) 34-5" becomes "12345" before it is passed to Y with 6.
                val digits = (value as String).filter { it.isDigit() }
                mutableState.value = m9.d_2.Y(6, digits)
            }

            10 -> mutableState.value = m9.d_2.Z(value as String).toString()
            11 -> mutableState.value = value as String
            12 -> mutableState.value = value as String
            13 -> mutableState.value = s8.p_2.l(PayloadItem(value as Payload))

            14 -> mutableState.value = value as String
            15 -> appendItem(state, TextItem(value as String))
            else -> {
                @Suppress("UNUSED_VARIABLE")
                val flag = uiFlag
                // Only this branch accepts null; every other branch casts to a non-null type and
                // throws on null.
                mutableState.value = value as String?
            }
        }
    }
}
