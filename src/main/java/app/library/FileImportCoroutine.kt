package app.library

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * The copy step of importLocalFiles: each picked file is copied into [folder] under its display
 * name, so the engine's add_local_folder scan finds it ("Artist - Title.mp3" names both). A file
 * that cannot be read is skipped and the others are still copied.
 */
internal class FileImportCoroutine(
    private val uris: List<Uri>,
    private val context: Context,
    private val folder: File,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (uri in uris) {
            runCatching {
                // Only the last path segment is kept, so a name can never point outside folder.
                val name = (displayName(uri) ?: uri.lastPathSegment)?.substringAfterLast('/')?.takeIf { it.isNotBlank() && it != ".." }
                    ?: return@runCatching
                context.contentResolver.openInputStream(uri)?.use { input ->
                    File(folder, name).outputStream().use { input.copyTo(it) }
                }
            }
        }
    }

    private fun displayName(uri: Uri): String? =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0)?.takeIf { it.isNotBlank() } else null
        }
}
