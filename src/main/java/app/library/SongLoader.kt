/*
 * Copies the picked files into the app's Music folder on the IO dispatcher, then sends
 * add_local_folder through PlaybackStore and publishes the parsed songs.
 */
package app.library

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun importLocalFiles(context: Context, uris: List<Uri>, songs: MutableState<List<Track>>, loading: MutableState<Boolean>) {
  val folder = File(context.filesDir, "Music").apply { mkdirs() }
  withContext(Dispatchers.IO, FileImportCoroutine(uris, context, folder))
  // Any exception from the command or from parsing keeps the current list.
  songs.value = runCatching {
    (PlaybackStore.sendCommand("add_local_folder", JSONObject().put("path", folder.path)) as? JSONObject)?.optJSONArray("songs").parseSongs()
  }.getOrElse { songs.value }
  loading.value = false
}
