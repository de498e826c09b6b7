/*
 * Draws one row of a lazy list from viewList[index], taking the scope, index, composer and changed
 * flags as untyped arguments. Kind 0 draws an OptionChip for a FilterOption, marked selected when
 * the state value equals the option value. Any other kind draws a SongRow for a Track. Both
 * branches merge changed with fresh comparisons into dirty, may skip the whole body, and keep
 * their click action in a composer slot between startReplaceGroup and endReplaceGroup.
 */
package app.library

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

class ListItemContent(
    private val viewList: List<*>,
    private val arg: Any?,
    private val kind: Int,
) : Function4<Any?, Any?, Any?, Any?, Any?> {
    override operator fun invoke(scope: Any?, indexArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val index = (indexArg as Number).toInt()
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                val selectedState = arg as MutableState<String>
                // When changed has no bits in 6, the scope is compared here, giving 4 if it
                // changed or 2 if not, or-ed into changed.
                var dirty = if ((changed and 6) == 0) {
                    (if (composer.changed(scope)) 4 else 2) or changed
                } else {
                    changed
                }
                // The index is handled the same way in bits 0x30: 32 if it changed, 16 if not.
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (composer.changed(index)) 32 else 16)
                }
                // With changed = 0 and nothing changed, dirty is 2 or 16 = 18, and 18 and 0x93 is
                // 18, not 146, so the body runs. Skipping also needs bit 0x80, which only changed
                // can supply.
                if ((dirty and 0x93) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val option = viewList[index] as FilterOption
                    composer.startReplaceGroup(-1994901215)
                    val label = option.label
                    val selected = selectedState.value == option.value
                    val optionChanged = composer.changed(option)
                    var onClick = composer.rememberedValue()
                    // The action is rebuilt when the option changed, or when the slot is still
                    // empty on first composition.
                    if (optionChanged || onClick === Composer.Empty) {
                        onClick = OptionSelectAction(1, option, selectedState)
                        composer.updateRememberedValue(onClick)
                    }
                    OptionChip(label, selected, onClick as () -> Unit, composer, 0)
                    composer.endReplaceGroup()
                }
                return Unit
            }
            else -> {
                val index = (indexArg as Number).toInt()
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                val viewState = arg as PlaybackState3
                // This branch computes dirty the same way as kind 0 for scope and index.
                var dirty = if ((changed and 6) == 0) {
                    (if (composer.changed(scope)) 4 else 2) or changed
                } else {
                    changed
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (composer.changed(index)) 32 else 16)
                }
                if ((dirty and 0x93) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val song = viewList[index] as Track
                    composer.startReplaceGroup(-394973502)
                    val stateChanged = composer.changedInstance(viewState)
                    // Index bits of 32 force a rebuild. Bits of 16 give 16 xor 0x30 = 32, which is
                    // not above 32, so the index is not compared again. A new viewState instance
                    // also forces a rebuild.
                    val invalid = ((((dirty and 0x70) xor 0x30) > 32 && composer.changed(index)) || (dirty and 0x30) == 32) or stateChanged
                    var onClick = composer.rememberedValue()
                    if (invalid || onClick === Composer.Empty) {
                        onClick = IndexAction(index, 2, viewState)
                        composer.updateRememberedValue(onClick)
                    }
                    SongRow(song, false, null, onClick as () -> Unit, composer, 56, 4)
                    composer.endReplaceGroup()
                }
                return Unit
            }
        }
    }
}
