package app.library

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.media3.session.MediaSessionService
import app.sona.music.PlaybackService
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.robolectric.shadows.ShadowServiceManager
import androidx.test.core.app.ActivityScenario
import app.sona.music.MainActivity
import kotlinx.coroutines.runBlocking

/** Drives the API stand-in (stubs/api) that the build starts, and points sign-in at the stand-in provider. */
object StandIns {
    private val settingsFile = File("target/stubs/api-settings.json")

    /** Clears the server's state and sets its behaviour for the next requests. */
    fun reset(settings: JSONObject = JSONObject()) {
        settingsFile.writeText(settings.toString())
        call("POST", "/_stub/reset")
    }

    fun settings(settings: JSONObject) = settingsFile.writeText(settings.toString())

    fun state() = JSONObject(call("GET", "/_stub/state"))

    private fun call(method: String, path: String) =
        (URL("https://api.service.example$path").openConnection() as HttpURLConnection).run {
            requestMethod = method
            if (method == "POST") { doOutput = true; outputStream.close() }
            inputStream.bufferedReader().use { it.readText() }
        }

    /** Robolectric binds no services: hand the app's MediaController a real PlaybackService. */
    private var service: ServiceController<PlaybackService>? = null
    val playbackService: PlaybackService get() = service!!.get()

    fun bindPlaybackService(context: Context): PlaybackService {
        // A service from an earlier test belongs to an application that is gone; only its session needs releasing.
        runCatching { service?.destroy() }
        val controller = Robolectric.buildService(PlaybackService::class.java).create().also { service = it }
        val service = controller.get()
        val binder = service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(context.applicationContext as Application).setComponentNameAndServiceForBindService(ComponentName(context, PlaybackService::class.java), binder)
        return service
    }

    /** Robolectric has the framework's credential service; without it CredentialManager takes the manifest's provider. */
    fun useSignInStandIn(context: Context) {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        // The sign-in screen draws the app's icon, which Robolectric's package manager doesn't hold.
        shadowOf(context.packageManager).setApplicationIcon(context.packageName, context.getDrawable(app.sona.music.R.drawable.ic_sona))
        // Each test is a fresh start of the app: the store takes this test's application.
        PlaybackStore.appContext = null
        PlaybackStore.init(context as android.content.ContextWrapper)
        SessionManager.prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE)
    }

    /** Signs in through the stand-ins, as a user did earlier, and starts MainActivity on the shell. */
    fun startSignedIn(context: Context, settings: JSONObject = JSONObject()): ActivityScenario<MainActivity> {
        reset(settings)
        // A fresh start of the app: what an earlier test left in its objects goes.
        SessionManager.spotifyUrl.value = null; SessionManager.syncStatus.value = ""; SessionManager.usersSheetOpen.value = false
        SessionManager.syncing.value = false
        PlaySync.nowPlayingState.track = null; PlaySync.state.plays.clear()
        // An upload that an earlier test's main looper dropped would hold the upload flag forever.
        PlaySync::class.java.getDeclaredField("uploadRunning").apply { isAccessible = true }.set(PlaySync, false)
        useSignInStandIn(context)
        runBlocking { SessionManager.signInWithGoogle(Robolectric.buildActivity(android.app.Activity::class.java).setup().get()) }
        bindPlaybackService(context)
        return ActivityScenario.launch(MainActivity::class.java)
    }
}
