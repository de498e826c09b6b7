package app.library

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
internal fun DetachSurfaceView(modifier: Modifier) {
    AndroidView(
        factory = remember { ErrorReasonStrings(6) },
        modifier = modifier,
        update = remember(PlaybackSettings) { PlaybackSettings::detach },
    )
}

