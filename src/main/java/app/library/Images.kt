package app.library

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Cover art with rounded corners, or a plain tile while there is none. */
@Composable
fun AlbumArt(bitmap: Bitmap?, modifier: Modifier, corner: Dp) {
    val shaped = modifier.clip(RoundedCornerShape(corner))
    if (bitmap != null) Image(bitmap.asImageBitmap(), null, shaped, contentScale = ContentScale.Crop)
    else Box(shaped.background(Color(0xFF2D4A6B)))
}

/** The same, with the corner given as a number of dp. */
@Composable
fun drawCover(bitmap: Bitmap?, modifier: Modifier, corner: Int) = AlbumArt(bitmap, modifier, corner.dp)
