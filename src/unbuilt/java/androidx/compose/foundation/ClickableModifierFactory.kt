/*
 * Builds a clickable Modifier during composition. One MutableInteractionSource is remembered per
 * call site and shared by the indication modifier and the ClickableElement, so presses on the
 * element drive the visual indication.
 */
package androidx.compose.foundation

import androidx.compose.foundation.Indication
import functions.ActionCallback
import functions.ComposableFunction
import androidx.compose.foundation.interaction.MutableInteractionSource
import kotlin.jvm.internal.Lambda
import androidx.compose.runtime.Composer
import runtime.ComposerCompanion

class ClickableModifierFactory(
    val indication: Indication?,
    val enabled: Boolean,
    val onClickLabel: String?,
    val onClick: ActionCallback
) : Lambda<Any?>(3), ComposableFunction {
    override fun invoke(receiver: Any?, rawComposer: Any?, changed: Any?): Any? {
        val composer = rawComposer as Composer
        composer.startReplaceGroup(-1525724089)
        var remembered = composer.rememberedValue()
        // Empty means first composition; the new source is stored so recompositions reuse the same
        // instance.
        if (remembered === ComposerCompanion.Empty) {
            remembered = MutableInteractionSource()
            composer.updateRememberedValue(remembered)
        }
        val interactionSource = remembered as MutableInteractionSource
        val modifier = IndicationHelpers.indication(interactionSource, indication)
        val result = modifier.then(
            ClickableElement(
                interactionSource,
                null,
                enabled,
                onClickLabel,
                onClick
            )
        )
        // Closes the replace group opened above; the two calls must stay paired.
        composer.end(false)
        return result
    }
}
