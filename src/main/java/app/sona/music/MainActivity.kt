/*
 * Starts the app. onCreate wires shared singletons from saved preferences and a listens cache
 * file, creates the media controller future, asks for notification permission and sets the Compose
 * root. PlaybackStore.init runs first because most later steps launch work on PlaybackStore.scope.
 * The ready and initialized flags let the PlaySync and PlaybackSettings setup run once per
 * process, even when the activity is recreated. Later lifecycle callbacks flip started flags and
 * launch sync jobs, onStop saves PlaySync state, and onDestroy releases the controller, plus the
 * player when finishing.
 */
package app.sona.music

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.media3.session.MediaController
import app.core.BackgroundTask
import app.library.AccountScreens
import app.library.ActionDispatcher
import app.library.PlaybackStore
import app.library.MainThreadTask
import app.library.NeedsPermission
import app.library.PlaySync
import app.library.PlaybackController
import app.library.PlaybackSettings
import app.library.PlaybackSyncJob
import app.library.RewindUpdater
import app.library.SessionManager
import app.library.SongSearchTask
import app.library.SubscriptionCheckSuspend
import app.library.SyncTaskContinuation
import app.library.UpdateAvailable
import app.library.User
import app.library.AppRoot
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Setting the value makes every collector of the flow see the new state.
 */
private fun <T> MutableStateFlow<T>.publish(value: T) { this.value = value }

@Suppress("UNCHECKED_CAST")
private fun CoroutineScope.start(task: Any) = launch(block = task as suspend CoroutineScope.() -> Unit)

class MainActivity : ComponentActivity() {

    // Registered while the activity is being constructed, since result launchers must exist before
    // it starts; the empty callback means the app carries on whether or not permission is granted.
    val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    /** The controller to PlaybackService, built when first read. */
    @Suppress("UNCHECKED_CAST")
    val controllerFuture = lazy(ActionDispatcher(0, this)) as Lazy<ListenableFuture<MediaController>>

    companion object {
        const val DEFAULT_MODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first, because later steps launch work on PlaybackStore.scope.
        PlaybackStore.init(this)

        // Account prefs
        val accountPrefs = getSharedPreferences("account", Context.MODE_PRIVATE)
        SessionManager.prefs = accountPrefs
        // Publishes null when no "session" key has been saved.
        SessionManager.sessionToken.publish(accountPrefs.getString("session", null))

        val userProfile = SessionManager.currentUser
            val userJsonStr = SessionManager.prefs.getString("user", null)
        // Unparseable or malformed user JSON publishes null, the same value as when no user is
        // stored, rather than crashing startup.
        userProfile.publish(if (userJsonStr != null) {
            val result: Any? = try {
                SessionManager.userFromJson(JSONObject(userJsonStr))
            } catch (e: Throwable) {
                null
            }
            result as User?
        } else null)

        SessionManager.spotifyUrl.publish(SessionManager.prefs.getString("spotify", null))

        // Play sync
        if (!PlaySync.ready) {
            // The flag is set before the file is read, so a failed read still counts as done and
            // is not retried on recreation.
            PlaySync.ready = true
            PlaySync.cacheFile = File(applicationContext.filesDir, "listens.json")
            try {
                // The reader is closed on both paths; a readText failure closes it and rethrows
                // into the outer catch.
                val reader = InputStreamReader(FileInputStream(PlaySync.cacheFile), Charsets.UTF_8)
                val text = try {
                    reader.readText()
                } catch (e: Throwable) {
                    reader.close()
                    throw e
                }
                reader.close()
                PlaySync.restoreState(JSONObject(text))
            } catch (e: Throwable) {
                // No listens yet, or a file that can't be read: start empty.
            }
            // Launched after restoreState, so the task starts with whatever state the file held.
            PlaybackStore.scope.start(SyncTaskContinuation(2, null, 3))
        }

        // Playback settings
        if (!PlaybackSettings.initialized) {
            PlaybackSettings.initialized = true
            val ctx = applicationContext
            PlaybackSettings.context = ctx
            val prefs = ctx.getSharedPreferences("playback", Context.MODE_PRIVATE)
            PlaybackSettings.prefs = prefs
            // Defaults to false when no setting has been stored.
            PlaybackSettings.videoMode.value = prefs.getBoolean("video_mode", false)
            PlaybackStore.scope.start(SyncTaskContinuation(2, null, 7))
        }

        // Rewind updater
        if (savedInstanceState == null) {
            // Skipped on recreation, such as after rotation, where savedInstanceState is non-null.
            RewindUpdater.scope.start(SubscriptionCheckSuspend(2, null, 1))
        }

        // Debuggable builds may set the "no_signin" extra
        AccountScreens.debugMode = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 &&
                intent.getBooleanExtra("no_signin", false)

        // Edge-to-edge system bars
        // The app is dark: light icons on transparent bars.
        enableEdgeToEdge(SystemBarStyle.dark(Color.TRANSPARENT), SystemBarStyle.dark(Color.TRANSPARENT))

        // Once the controller connects, MainThreadTask runs on the main thread via mainExecutor.
        controllerFuture.value.addListener(MainThreadTask(0, this), mainExecutor)

        // Request POST_NOTIFICATIONS on API 33+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
        }

        // Debuggable builds: handle "play_video" intent extra
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 && savedInstanceState == null) {
            // Only on a fresh start, so recreation does not replay the search for the same id.
            intent.getStringExtra("play_video")?.let { videoId ->
                PlaybackStore.scope.launch { SongSearchTask(videoId)() }
            }
        }

        PlaybackStore.scope.start(BackgroundTask(this, null, 2))

        setContent(content = AppRoot)
    }

    override fun onDestroy() {
        MediaController.releaseFuture(controllerFuture.value)
        // isFinishing separates a real exit from a configuration change, so the player survives
        // rotation.
        if (isFinishing) {
            PlaybackSettings.player?.release()
            PlaybackSettings.player = null
            PlaybackSettings.playerSession = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        PlaybackStore.scope.start(SyncTaskContinuation(2, null, 4))
        val state = RewindUpdater.state.value
        // Skips a new check while an update or permission prompt is pending, so that state is not
        // overwritten.
        if (state !is UpdateAvailable && state !is NeedsPermission) {
            RewindUpdater.startUpdateCheck()
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart and onStop mirror each other: the started flag, a PlaybackSyncJob launch and
        // activityStarted.
        PlaybackController.isStarted = true
        PlaybackStore.scope.launch(block = PlaybackSyncJob(2, null))
        PlaybackSettings.activityStarted.value = true
    }

    override fun onStop() {
        PlaybackController.isStarted = false
        PlaybackStore.scope.launch(block = PlaybackSyncJob(2, null))
        PlaybackSettings.activityStarted.value = false
        // Passes the current track to updateTrack with false before saveState, so the saved file
        // reflects it.
        PlaySync.nowPlayingState.track?.let { PlaySync.updateTrack(it, false) }
        PlaySync.saveState()
        super.onStop()
    }
}
