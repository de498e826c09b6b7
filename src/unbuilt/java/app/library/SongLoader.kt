package app.library

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.provider.Settings
import androidx.collection.MutableScatterSet
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.Snapshot
import app.jobs.LoadSongsTask
import app.tasks.FolderTracksTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// reloadSongs: nothing calls it, and the three tasks it launches (FolderTracksTask, FolderStateTask,
// LoadSongsTask) exist nowhere in the app.
// snapshotValues is a copy of Compose's snapshotFlow, watchAnimatorScale of Compose UI's animator
// duration scale flow (library internals, nothing calls them).

suspend fun CoroutineScope.reloadSongs(libraryFolder: String, activeTrack: MutableState<Any?>, pendingRemove: MutableState<Track?>, deleteAll: MutableState<Boolean>, loadFailed: MutableState<Boolean>, songs: MutableState<List<Track>?>) {
  launch(block = FolderTracksTask(libraryFolder, activeTrack, pendingRemove))
  launch(block = FolderStateTask(libraryFolder, deleteAll))
  // On failure the list becomes empty rather than null, and loadFailed tells the two cases apart.
  val result = runCatching { withContext(Dispatchers.IO, LoadSongsTask(libraryFolder)) }
  loadFailed.value = result.isFailure
  songs.value = result.getOrDefault(emptyList())
}

// Emits the block's value, then again each time an applied snapshot changes a state object the block read.
fun <T> snapshotValues(block: () -> T): Flow<T> = flow {
  val readSet = MutableScatterSet<Any>()
  val readObserver: (Any) -> Unit = { readSet.add(it) }
  val appliedChanges = Channel<Set<Any>>(Channel.UNLIMITED)
  // An unlimited channel means trySend from the apply observer never drops a change set.
  val unregister = Snapshot.registerApplyObserver { changed, _ -> appliedChanges.trySend(changed) }
  try {
    var lastValue = Snapshot.takeSnapshot(readObserver).run {
      try { enter(block) } finally { dispose() }
    }
    emit(lastValue)
    while (true) {
      var found = false
      var changed = appliedChanges.receive()
      // Drain every pending change set before recomputing.
      while (true) {
        // Once any change set touches a read object, found stays true, so a burst of applies
        // causes one recompute.
        found = found || readSet.any { it in changed }
        changed = appliedChanges.tryReceive().getOrNull() ?: break
      }
      if (found) {
        // Cleared first so that only the reads of the newest run trigger the next recompute.
        readSet.clear()
        val newValue = Snapshot.takeSnapshot(readObserver).run {
          try { enter(block) } finally { dispose() }
        }
        // A recompute that yields an equal value emits nothing.
        if (newValue != lastValue) {
          lastValue = newValue
          emit(newValue)
        }
      }
    }
  } finally {
    // Runs on cancellation too, so a stopped collector leaves no apply observer behind.
    unregister.dispose()
  }
}

// Emits the system animator duration scale every time the observer signals a change.
fun ContentResolver.watchAnimatorScale(uri: Uri, observer: ContentObserver, changes: Channel<Unit>, context: Context): Flow<Float> = flow {
  registerContentObserver(uri, false, observer)
  try {
    for (change in changes) {
      // Falls back to 1f when the setting is absent; the channel only signals and its values are
      // ignored.
      emit(Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f))
    }
  } finally {
    unregisterContentObserver(observer)
  }
}
