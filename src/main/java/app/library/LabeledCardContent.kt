/*
 * Renders a modal bottom sheet through a plain two-argument function: invoke takes a Composer and
 * change flags and runs sheetContent, which casts the stored dismiss action back and composes the
 * sheet. The sheet constructor keeps that action in firstArg and the content in body. A dimmed
 * backdrop holds a rounded, scrolling column with a handle, a title row, the caller's content and
 * a spacer. A backdrop tap and the close button call the same action.
 */
package app.library

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The dismissable sheet (switchId 2).
 */
private val SheetHandleColor = Color(0xFF5D6066)

/**
 * Inputs are kept untyped. The sheet constructor always passes switchId 2, and the other
 * constructor passes whatever it is given.
 */
class LabeledCardContent private constructor(
    private val switchId: Int,
    private val label: String,
    private val firstArg: Any?,
    private val secondArg: Any?,
) : (Any?, Any?) -> Any? {

    /**
     * Sheet form with switchId 2. The dismiss action is stored untyped and cast back when the sheet
     * is composed.
     */
    constructor(onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit, title: String) :
        this(2, title, onDismiss, content) { body = content }

    // The body keeps its composable type: a composable lambda can't be cast back from Any.
    private var body: (@Composable ColumnScope.() -> Unit)? = null

    // Stores text in firstArg and extra in secondArg, and leaves body unset.
    constructor(label: String, text: String, extra: Any?, changed: Int, switchId: Int) :
        this(switchId, label, text, extra)

    // Reads body with !!, so it needs an instance from the sheet constructor. firstArg must also
    // be a () -> Unit for the cast to hold.
    internal val sheetContent: @Composable () -> Unit = {
        @Suppress("UNCHECKED_CAST")
        ComposeContent(firstArg as () -> Unit, body!!)
    }

    /**
     * callerComposer must be the Composer in every branch. changeFlags is read as the change flags only for the sheet.
     */
    override operator fun invoke(callerComposer: Any?, changeFlags: Any?): Any? {
        // The when has only an else branch, so every switchId composes the sheet.
        when (switchId) {
            else -> {
                // A composable lambda is invoked with the composer and its change flags.
                @Suppress("UNCHECKED_CAST")
                val body = sheetContent as (Composer, Int) -> Unit
                // callerComposer must be a Composer and changeFlags a non-null Int, or the casts
                // throw before anything is composed.
                body(callerComposer as Composer, changeFlags as Int)
            }
        }
        return Unit
    }

    @Composable
    private fun ComposeContent(action: () -> Unit, builder: @Composable ColumnScope.() -> Unit) {
        // Fills the screen and bottom-aligns its child, so the sheet sits at the bottom edge over
        // a black scrim at 70% opacity.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.7f))
                // Tapping the dimmed area outside the sheet dismisses it.
                .pointerInput(Unit) { detectTapGestures { action() } },
            contentAlignment = Alignment.BottomCenter,
        ) {
            // Modifier order matters here. imePadding sits outside the clip, so the whole sheet
            // lifts above the keyboard. clip precedes background, so the fill gets the rounded top
            // corners. padding follows verticalScroll, so the 20/18 dp inset scrolls with the
            // content. Height is capped at 760 dp, and anything taller scrolls.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 760.dp)
                    .imePadding()
                    .clip(RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp, bottomEnd = 0.dp, bottomStart = 0.dp))
                    .background(Color(0xFF111116))
                    // Consumes taps so they do not reach the dismissing backdrop.
                    .pointerInput(Unit) { detectTapGestures { } }
                    .navigationBarsPadding()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .size(38.dp, 4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(SheetHandleColor),
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the title all the width left after the close button, which
                    // pushes the button to the right edge.
                    Text(label, Modifier.weight(1f), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    CircleIconButton(Icons.Rounded.Close, 26.dp, SheetHandleColor, action)
                }
                // Runs in the column's scope, so the caller's children also get the 12 dp spacing.
                builder()
                // With spacedBy and the 18 dp bottom padding, the gap below the last content item
                // is 12 + 48 + 18 = 78 dp once scrolled to the end.
                Spacer(Modifier.height(48.dp))
            }
        }
    }
}
