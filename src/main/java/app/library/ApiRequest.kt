/*
 * Sends one HTTPS request to a fixed host and returns its status and body text. When asked, it
 * adds the current session token as a bearer header and writes an optional JSON body before
 * reading the reply.
 */
package app.library

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class ApiRequest(val path: String, val method: String, private val authenticated: Boolean, val body: JSONObject? = null) {
    // Returns the HTTP status code and the response (or error) body text
    fun send(): Pair<Int, String> =
        (URL("https://api.service.example" + path).openConnection() as HttpURLConnection).run {
            requestMethod = method; connectTimeout = 15000; readTimeout = 20000
            // If no session token is held, the request still goes out, just without an
            // Authorization header.
            if (authenticated) SessionManager.sessionToken.value?.let { setRequestProperty("Authorization", "Bearer $it") }
            body?.let { b ->
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                outputStream.use { it.write(b.toString().toByteArray()) }
            }
            // Reading responseCode sends the request and waits for the reply, so it must come
            // after the body has been written.
            val code = responseCode
            // For codes 400 and above the text comes from errorStream, which may be null; in that
            // case the result text falls back to empty.
            val stream = (if (code < 400) inputStream else errorStream)
            val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
            code to text
        }
}
