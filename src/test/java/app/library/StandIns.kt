package app.library

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.robolectric.shadows.ShadowServiceManager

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

    /** Robolectric has the framework's credential service; without it CredentialManager takes the manifest's provider. */
    fun useSignInStandIn(context: Context) {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        PlaybackStore.init(context as android.content.ContextWrapper)
        SessionManager.prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE)
    }
}
