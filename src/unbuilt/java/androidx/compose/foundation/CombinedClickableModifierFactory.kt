/*
 * Builds a click plus long-click Modifier whose shape depends on the ambient LocalIndication. A
 * ripple indication is handed straight to CombinedClickableElement with no remembered source. A
 * null indication gives an element with no indication at all. Any other indication gets a
 * remembered MutableInteractionSource, which is shared between the indication modifier and the
 * element so presses show up visually.
 */
package androidx.compose.foundation

import androidx.compose.foundation.Indication
import core.RippleIndication
import functions.ActionCallback
import functions.ComposableFunction
import androidx.compose.foundation.interaction.MutableInteractionSource
import kotlin.jvm.internal.Lambda
import androidx.compose.runtime.Composer
import runtime.ComposerCompanion
import app.music.actions.ComposedModifiers
import app.music.actions.Modifier
import app.music.actions.ModifierCompanion

class CombinedClickableModifierFactory(
    val onLongClick: ActionCallback,
    val onClick: ActionCallback
) : Lambda<Any?>(3), ComposableFunction {
    override fun invoke(receiver: Any?, rawComposer: Any?, changed: Any?): Any? {
        val composer = rawComposer as Composer
        composer.startReplaceGroup(1969174843)
        val indication = composer.consume(IndicationHelpers.LocalIndication) as Indication?
        val isRipple = indication is RippleIndication
        val interactionSource: MutableInteractionSource?
        if (isRipple) {
            // Each branch opens its own keyed group, even an empty one, so switching between a
            // ripple and another indication does not mix up remembered slots.
            composer.startReplaceGroup(-1726989699)
            composer.end(false)
            interactionSource = null
        } else {
            composer.startReplaceGroup(-1726881726)
            var remembered = composer.rememberedValue()
            if (remembered === ComposerCompanion.Empty) {
                remembered = MutableInteractionSource()
                composer.updateRememberedValue(remembered)
            }
            interactionSource = remembered as MutableInteractionSource
            composer.end(false)
        }

        // Example: a ripple gives one element holding the ripple; a custom indication gives
        // indication(source).then(element) with the same source.
        val modifier: Modifier = if (isRipple) {
            val ripple = indication as RippleIndication
            CombinedClickableElement(interactionSource, ripple, onClick, onLongClick)
        } else if (indication == null) {
            CombinedClickableElement(interactionSource, null, onClick, onLongClick)
        } else if (interactionSource != null) {
            IndicationHelpers.indication(interactionSource, indication).then(
                CombinedClickableElement(interactionSource, null, onClick, onLongClick)
            )
        } else {
            val fallback = CombinedClickableFallbackFactory(indication, onClick, onLongClick)
            ComposedModifiers.composed(ModifierCompanion, fallback)
        }

        composer.end(false)
        return modifier
    }
}
