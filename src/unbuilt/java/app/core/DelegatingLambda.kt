/*
 * Adapts a stored pair of arguments into a (Composer, Int) composable lambda that forwards to one
 * of several composables chosen by kind. owner and extra are cast to the types the selected kind
 * expects, and index serves either as an item index or as changed flags stored in advance. The
 * composer given at call time is always forwarded, while the call-time changed value is read only
 * by kind 1.
 */
package app.core

import androidx.compose.runtime.Composer
import content.ContentLambda
import feed.FeedAdapter
import items.ItemFactory
import kotlin.jvm.internal.Lambda
import lists.ListItemFactory
import modifiers.ModifierChain
import runtime.ComposeRuntime
import runtime.ProvidedEntry
import slots.SlotContent
import styles.TextStyleSpec
import surfaces.SurfaceComposables
import theme.ThemeComposables
import widgets.FeedComposables

class DelegatingLambda(
    val owner: Any?,
    val extra: Any?,
    val index: Int,
    val kind: Int,
) : Lambda<Unit>(2), (Composer, Int) -> Unit {

    /**
     * Builds a kind 1 list-item lambda.
     */
    constructor(index: Int, owner: ListItemFactory, extra: Any?) : this(owner, extra, index, 1)

    /**
     * changed is accepted but not stored; only kind is kept from the added arguments.
     */
    constructor(
        owner: ListItemFactory,
        index: Int,
        extra: Any?,
        changed: Int,
        kind: Int,
    ) : this(owner, extra, index, kind)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        when (kind) {
            // Kind 0 and the default branch pass index as the item index and a changed value of 1
            // run through updateChangedFlags.
            0 -> (owner as ItemProvider).itemContent(
                index,
                extra,
                composer,
                ComposeRuntime.updateChangedFlags(1)
            )

            1 -> {
                // When the lowest two bits of changed equal 2 and the composer reports skipping,
                // the item content is skipped; otherwise it runs with changed 0.
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    (owner as ListItemFactory).itemContent(
                        index,
                        extra,
                        composer,
                        0
                    )
                }
            }

            // Kinds 2 to 6 and 8 treat index as stored changed flags and set bit 0 before
            // updateChangedFlags.
            2 -> FeedComposables.feed(
                owner as FeedAdapter,
                extra as ContentLambda,
                composer,
                ComposeRuntime.updateChangedFlags(index or 1)
            )

            3 -> ThemeComposables.themed(
                owner as TextStyleSpec,
                extra as ContentLambda,
                composer,
                ComposeRuntime.updateChangedFlags(index or 1)
            )

            4 -> {
                // The entries array is copied before it is passed on, so the callee never receives
                // this lambda's own array.
                val values = owner as Array<ProvidedEntry>
                ComposeRuntime.provideValues(
                    values.copyOf(),
                    extra as Function2<Composer, Int, Unit>,
                    composer,
                    ComposeRuntime.updateChangedFlags(index or 1)
                )
            }

            5 -> ComposeRuntime.provideValue(
                owner as ProvidedEntry,
                extra as ContentLambda,
                composer,
                ComposeRuntime.updateChangedFlags(index or 1)
            )

            6 -> (owner as SlotContent).render(
                extra,
                composer,
                ComposeRuntime.updateChangedFlags(index or 1)
            )

            // Kind 7 sets bit 0 after updateChangedFlags rather than before, unlike the other
            // flag-based kinds.
            7 -> (owner as ContentLambda).render(
                extra,
                composer,
                ComposeRuntime.updateChangedFlags(index) or 1
            )

            8 -> SurfaceComposables.surface(
                owner as ModifierChain,
                extra as ContentLambda,
                composer,
                ComposeRuntime.updateChangedFlags(index or 1)
            )

            else -> (owner as ItemFactory).itemContent(
                index,
                extra,
                composer,
                ComposeRuntime.updateChangedFlags(1)
            )
        }
    }
}
