/*
 * Draws a full-screen update gate. An opaque box consumes every pointer event and centres a
 * bordered card holding the app icon, a title, a message, a label line and an update button. The
 * button follows uiState on each recomposition: when isTerminal() is true it is dimmed, disabled
 * and shows a wait text. An UpdateError state changes its text to a retry prompt. The click action
 * is one MultiActionRunnable, remembered for the given uiState and context.
 */
package app.library

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.library.AccountScreens.backgroundColor

/** The forced-update gate: fills the screen and swallows every touch. */
@Composable
fun RewindBody(
    info: UpdateInfo?,
    label: String,
    uiState: MutableState<UpdateState>,
    context: Context,
) {
    // The box fills the screen and paints an opaque background, so nothing underneath stays
    // visible.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor, RectangleShape)
            .pointerInput(Unit) {
                // The loop has no exit of its own and only stops when the pointerInput coroutine
                // is cancelled.
                awaitPointerEventScope {
                    while (true) {
                        // Every change of every event is consumed, not just taps, so drags and
                        // scrolls are swallowed too.
                        awaitPointerEvent().changes.forEach { it.consume() }
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .padding(22.dp)
                .fillMaxWidth()
                .withGradientBorder(24.dp, 0.08f, 0.55f)
                .padding(26.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                remember {
                    val icon = context.packageManager.getApplicationIcon(context.packageName)
                    // The icon is drawn into a fixed 192×192 ARGB bitmap and then shown scaled to
                    // 62 dp.
                    Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888)
                        .also { bitmap ->
                            icon.setBounds(0, 0, 192, 192)
                            icon.draw(Canvas(bitmap))
                        }
                        .asImageBitmap()
                },
                contentDescription = null,
                modifier = Modifier
                    .size(62.dp)
                    .clip(RoundedCornerShape(14.dp)),
            )
            Text("Rewind", fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)
            // If info is null or its message is null, the built-in prompt is shown instead.
            Text(
                info?.message ?: "Update Rewind to keep using it",
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            )
            Text(label, color = subtitleColor, fontSize = 12.sp, textAlign = TextAlign.Center)

            // This is read on every recomposition, so the button's colour, enabled state and text
            // all follow the latest uiState.
            val busy = uiState.value.isTerminal()
            // The runnable is rebuilt only when uiState or context changes, which keeps the click
            // handler stable across recompositions.
            val installUpdate = remember(uiState, context) {
                MultiActionRunnable(4, context, uiState)
            }
            Row(
                modifier = Modifier
                    .padding(top = 6.dp)
                    .fillMaxWidth()
                    .height(50.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (busy) Color.White.copy(alpha = 0.5f) else Color.White, RectangleShape)
                    .clickable(enabled = !busy, onClick = installUpdate),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = when {
                        // Busy is checked first, so the retry text only appears when isTerminal()
                        // is false and the state is an UpdateError.
                        busy -> "Please wait\u2026"
                        uiState.value is UpdateError -> "Try again"
                        else -> "Update"
                    },
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
