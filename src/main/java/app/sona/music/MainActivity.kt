package app.sona.music

import activity.ComponentActivity
import activity.EdgeToEdgeApi29
import activity.EdgeToEdgeApi30
import activity.EdgeToEdgeImpl
import activity.SystemBarStyle
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewTreeOwners
import content.ContentDefaults
import contracts.ResultContract
import coroutines.CoroutineBuilders
import errors.ExceptionUtils
import io.StreamUtils
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import app.library.ActionDispatcher
import library.AppContext
import library.DarkThemeCheck
import app.library.MainThreadTask
import app.library.ModeDispatcher
import app.library.NeedsPermission
import app.library.PlaySync
import library.PlaybackController
import app.library.PlaybackSettings
import app.library.PlaybackSyncJob
import app.library.RewindUpdater
import app.library.SessionManager
import app.library.SongJsonKt
import app.library.SongSearchTask
import app.library.SyncTaskContinuation
import library.UpdateAvailable
import library.UpdateCheckTask
import app.library.UserProfile
import listeners.LazyHolder
import org.json.JSONObject
import platform.ComposeView
import result.LifecycleContainer
import result.ResultLauncher
import result.ResultObserver
import results.ErrorResult
import results.ResultWrapper
import savedstate.ScopeRunner
import app.core.BackgroundTask
import text.Charsets
import util.LazyFactory
import utils.LifecycleUtils

class MainActivity : ComponentActivity() {

    val permissionLauncher: ResultLauncher

    val lazyValue: ResultWrapper

    companion object {
        const val DEFAULT_MODE = 0
    }

    /**
     * Registration runs during construction because a launcher must be registered before the
     * activity reaches STARTED. The check below throws otherwise.
     */
    init {
        val contract = ResultContract(3)
        val callback = ModeDispatcher(0)
        val registry = resultRegistry
        // Each registration takes a fresh key from the shared counter, such as "activity_rq#0" and
        // then "activity_rq#1".
        val key = "activity_rq#" + nextRequestCode.getAndIncrement()
        val containers = registry.lifecycleContainers
        val registryLifecycle = lifecycleRegistry
        if (registryLifecycle.currentState.compareTo(Lifecycle.State.STARTED) >= 0) {
            val message = "LifecycleOwner " + this + " is attempting to register while current state is " +
                    registryLifecycle.currentState + ". LifecycleOwners must call register before they are STARTED."
            throw IllegalStateException(message.toString())
        }
        registry.registerKey(key)
        // An existing container for the key is reused so its observers stay together.
        var container = containers[key]
        if (container == null) {
            container = LifecycleContainer(registryLifecycle)
        }
        val observer = ResultObserver(registry, key, callback, contract)
        container.lifecycle.addObserver(observer)
        container.observers.add(observer)
        containers[key] = container
        permissionLauncher = ResultLauncher(registry, key, contract, 0)
        lazyValue = LazyFactory.lazy(ActionDispatcher(0, this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first, because later steps launch work on AppContext.scope.
        AppContext.init(this)

        // Account prefs
        val accountPrefs = getSharedPreferences("account", Context.MODE_PRIVATE)
        SessionManager.prefs = accountPrefs
        SessionManager.sessionToken.publish(accountPrefs.getString("session", null))

        val userProfile = SessionManager.user
            val userJsonStr = SessionManager.prefs.getString("user", null)
        // A stored user that fails to parse is published as null instead of failing startup.
        userProfile.publish(if (userJsonStr != null) {
            val result: Any? = try {
                SessionManager.userFromJson(JSONObject(userJsonStr))
            } catch (e: Throwable) {
                ExceptionUtils.createFailure(e)
            }
            (if (result is ErrorResult) null else result) as UserProfile?
        } else null)

        SessionManager.spotify.publish(SessionManager.prefs.getString("spotify", null))

        // Play sync
        if (!PlaySync.initialized) {
            PlaySync.initialized = true
            PlaySync.file = File(applicationContext.filesDir, "listens.json")
            try {
                val reader = InputStreamReader(FileInputStream(PlaySync.file), Charsets.UTF_8)
                val text = try {
                    StreamUtils.readText(reader)
                } catch (e: Throwable) {
                    ExceptionUtils.closeFinally(reader, e)
                    throw e
                }
                // The reader is closed on both the success and the failure path.
                reader.close()
                PlaySync.load(JSONObject(text))
            } catch (e: Throwable) {
                ExceptionUtils.createFailure(e)
            }
            CoroutineBuilders.launch(AppContext.scope, null, SyncTaskContinuation(2, null, 3), 3)
        }

        // Playback settings
        if (!PlaybackSettings.initialized) {
            PlaybackSettings.initialized = true
            val ctx = applicationContext
            PlaybackSettings.context = ctx
            val prefs = ctx.getSharedPreferences("playback", Context.MODE_PRIVATE)
            PlaybackSettings.prefs = prefs
            PlaybackSettings.videoMode.updateState(null, prefs.getBoolean("video_mode", false))
            CoroutineBuilders.launch(AppContext.scope, null, SyncTaskContinuation(2, null, 7), 3)
        }

        // Rewind updater
        if (savedInstanceState == null) {
            CoroutineBuilders.launch(RewindUpdater.scope, null, UpdateCheckTask(2, null, 1), 3)
        }

        // Debuggable builds may set the "no_signin" extra
        PlaybackController.skipSignIn = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 &&
                intent.getBooleanExtra("no_signin", false)

        // Edge-to-edge system bars
        val lightCheck = DarkThemeCheck(7)
        val lightStyle = SystemBarStyle(lightCheck)
        val darkCheck = DarkThemeCheck(7)
        val darkStyle = SystemBarStyle(darkCheck)
        val decorView = window.decorView
        lightCheck.invoke(decorView.resources)
        darkCheck.invoke(decorView.resources)

        // Picks the newest edge-to-edge implementation the running API level supports.
        val barImpl: EdgeToEdgeImpl = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            EdgeToEdgeApi30()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) EdgeToEdgeApi29() else EdgeToEdgeImpl()
        }
        barImpl.setUp(lightStyle, darkStyle, window, decorView, true, true)
        barImpl.adjustLayout(window)

        (lazyValue.value as LazyHolder).addListener(MainThreadTask(0, this), mainExecutor)

        // Request POST_NOTIFICATIONS on API 33+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
        }

        // Debuggable builds: handle "play_video" intent extra
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 && savedInstanceState == null) {
            intent.getStringExtra("play_video")?.let { videoId ->
                CoroutineBuilders.launch(AppContext.scope, null, SongSearchTask(videoId, null), 3)
            }
        }

        CoroutineBuilders.launch(AppContext.scope, null, BackgroundTask(this, null, 2), 3)

        // Set Compose content (reuse existing composition if present)
        val contentView = window.decorView
            .findViewById<android.view.ViewGroup>(android.R.id.content)
        val existingCompose = contentView.getChildAt(0) as? ComposeView
        val composable = SongJsonKt.lambda2
        // Reusing an existing ComposeView replaces its content instead of adding a second view.
        if (existingCompose != null) {
            existingCompose.setParentCompositionContext(null)
            existingCompose.setContent(composable)
        } else {
            ComposeView(this).apply {
                setParentCompositionContext(null)
                setContent(composable)
            }.also {
                // Owners are attached to the decor view before setContentView so the composition
                // can find the lifecycle, ViewModel store and saved-state registry. Owners that
                // are already set are kept.
                val decor = window.decorView
                if (ViewTreeOwners.getLifecycleOwner(decor) == null) ViewTreeOwners.setLifecycleOwner(decor, this)
                if (ViewTreeOwners.getViewModelStoreOwner(decor) == null) decor.setTag(R.id.view_tree_view_model_store_owner, this)
                if (ScopeRunner.findOwner(decor) == null) decor.setTag(R.id.view_tree_saved_state_registry_owner, this)
                setContentView(it, ContentDefaults.layoutParams)
            }
        }
    }

    override fun onDestroy() {
        LifecycleUtils.dispose(lazyValue.value as LazyHolder)
        // The player is released only when finishing, so a configuration change keeps playback
        // running.
        if (isFinishing) {
            PlaybackSettings.player?.release()
            PlaybackSettings.player = null
            PlaybackSettings.playerSession = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        CoroutineBuilders.launch(AppContext.scope, null, SyncTaskContinuation(2, null, 4), 3)
        val state = RewindUpdater.state.value
        // Skips the check while an update is available or permission is pending, so that state is
        // not overwritten.
        if (state !is UpdateAvailable && state !is NeedsPermission) {
            RewindUpdater.check()
        }
    }

    override fun onStart() {
        super.onStart()
        // isStarted and activityStarted are reset in onStop, and both transitions launch a
        // playback sync.
        PlaybackController.isStarted = true
        CoroutineBuilders.launch(AppContext.scope, null, PlaybackSyncJob(2, null), 3)
        PlaybackSettings.activityStarted.updateState(null, true)
    }

    override fun onStop() {
        PlaybackController.isStarted = false
        CoroutineBuilders.launch(AppContext.scope, null, PlaybackSyncJob(2, null), 3)
        PlaybackSettings.activityStarted.updateState(null, false)
        // The listen in progress is recorded and saved before the activity stops.
        PlaySync.tracker.current?.let { PlaySync.record(it, false) }
        PlaySync.save()
        super.onStop()
    }
}
