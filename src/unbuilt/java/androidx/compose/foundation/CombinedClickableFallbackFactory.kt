/*
 * Builds, during composition, a modifier that draws the given indication and handles click and
 * long-click through a combined clickable element, both fed by one interaction source kept in the
 * composition. The remembered source keeps the same instance across recompositions.
 */
package androidx.compose.foundation

import androidx.compose.foundation.Indication
import functions.ActionCallback
import functions.ComposableFunction
import androidx.compose.foundation.interaction.MutableInteractionSource
import kotlin.jvm.internal.Lambda
import androidx.compose.runtime.Composer
import runtime.ComposerCompanion

class CombinedClickableFallbackFactory(
    val indication: Indication,
    val onClick: ActionCallback,
    val onLongClick: ActionCallback
) : Lambda<Any?>(3), ComposableFunction {
    /**
     * Runs inside a composed modifier, so each element using it remembers its own interaction
     * source, shared by the indication and the click element.
     */
    override fun invoke(receiver: Any?, rawComposer: Any?, changed: Any?): Any? {
        val composer = rawComposer as Composer
        composer.startReplaceGroup(-1525724089)
        // Empty is the composer's sentinel for a slot not yet written, so a new source is created
        // and stored only on the first pass.
        var remembered = composer.rememberedValue()
        if (remembered === ComposerCompanion.Empty) {
            remembered = MutableInteractionSource()
            composer.updateRememberedValue(remembered)
        }
        val interactionSource = remembered as MutableInteractionSource
        // The indication modifier comes first, so it wraps the click element.
        val result = IndicationHelpers.indication(interactionSource, indication).then(
            CombinedClickableElement(interactionSource, null, onClick, onLongClick)
        )
        composer.end(false)
        return result
    }
}
