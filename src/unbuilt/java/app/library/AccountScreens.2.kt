package app.library

import android.app.Activity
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Light text colour, used with reduced alpha for secondary text. */
val colorDim = Color(0xFFF2F2F0)

/* ---------------- Sign in ---------------- */

/** Sign-in screen: a wall of album art behind a soft dark scrim, with the sign-in
 *  card anchored at the bottom. */
@Composable
fun SignInScreen() {
    // The cast throws ClassCastException unless this screen is hosted directly in an Activity
    // context, which signInWithGoogle receives.
    val ctx = LocalContext.current as Activity
    val signingIn by LibraryFlags.signingIn.collectAsState()
    val err by LibraryFlags.signInError.collectAsState()

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // Layer 1 — the album-art wall, tilted through a graphics layer.
        Column(
            Modifier.fillMaxSize().graphicsLayer { rotationZ = -10f; scaleX = 1.2f; scaleY = 1.2f },
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The wall is 7 rows of 5 tiles, each 120dp. Odd rows shift left by 60dp, half a tile,
            // so tiles alternate like brickwork.
            repeat(7) { row ->
                Row(
                    Modifier.offset(x = if (row % 2 == 0) 0.dp else (-60).dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The index advances by 3 per row while rows hold 5 tiles, so neighbouring
                    // rows repeat art. For example, row 1 col 0 and row 0 col 3 both use index 3.
                    // albumArtUrls must be non-empty, since % 0 throws.
                    repeat(5) { col ->
                        val url = albumArtUrls[(row * 3 + col) % albumArtUrls.size]
                        CachedImage(loadThumbnail(url), Modifier.size(120.dp), corner = 10.dp)
                    }
                }
            }
        }

        // Layer 2 — soft vertical scrim over the artwork.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    listOf(
                        Color.Black.copy(alpha = 0.55f),
                        Color.Black.copy(alpha = 0.15f),
                        Color.Black.copy(alpha = 0.65f),
                    ),
                ),
            ),
        )

        // Layer 3 — content card, anchored at the bottom.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(22.dp)
                .fillMaxWidth(1f)
                .glassSurface(24.dp, 0.08f, 0.55f)
                .padding(26.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // remember rasterises the icon once, not on every recomposition triggered by signingIn
            // or err changes.
            val appIcon = remember {
                // getApplicationIcon returns a Drawable, which Image cannot take directly, so it
                // is drawn into a 192×192 bitmap.
                val d = ctx.packageManager.getApplicationIcon(ctx.packageName)
                val bmp = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888)
                // Bounds must be set before draw, or the drawable paints into an empty rect.
                d.setBounds(0, 0, 192, 192)
                d.draw(Canvas(bmp))
                bmp.asImageBitmap()
            }
            Image(appIcon, null, Modifier.size(62.dp).clip(RoundedCornerShape(14.dp)))

            Text(
                "Rewind",
                fontSize = 30.sp, fontWeight = FontWeight.Black,
            )

            Text(
                "Your music on every screen.\nSign in once and your likes, playlists and mixes follow you.",
                color = colorDim.copy(alpha = 0.78f), fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )

            // Google sign-in button; disabled while a sign-in is running.
            Row(
                Modifier
                    .padding(top = 6.dp)
                    .fillMaxWidth(1f)
                    .height(50.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .clickable(enabled = !signingIn) { signInWithGoogle(ctx) },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // While signing in, this text becomes the label and the second text is dropped,
                // leaving one centred line.
                Text(
                    if (signingIn) "Signing in…" else "G",
                    color = if (signingIn) Color.Black else Color(0xFF4285F4),
                    fontSize = 18.sp, fontWeight = FontWeight.ExtraBold,
                )
                if (!signingIn) {
                    Text(
                        "   Continue with Google",
                        color = Color.Black, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // The error line takes space only when signInError holds a message.
            err?.let { Text(it, color = Color(0xFFFF8C80), fontSize = 12.sp, textAlign = TextAlign.Center) }

            Text(
                "We only see your name and email.",
                color = colorDim.copy(alpha = 0.65f), fontSize = 12.sp,
            )
        }
    }
}
