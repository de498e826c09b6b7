package app.library

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Cover art by URL or file path: a memory cache, and the time of the last failed load of each key. */
object BitmapLoader {
    @JvmField val memoryCache = BitmapCache(16 * 1024 * 1024)
    @JvmField val failedLoadTimes = ConcurrentHashMap<String, Long>()

    @JvmStatic
    fun loadBitmap(url: String): Bitmap? =
        if (url.startsWith("https://") || url.startsWith("http://")) URL(url).openStream().use(BitmapFactory::decodeStream)
        else BitmapFactory.decodeFile(url.removePrefix("file://"))

    /** The body of CacheLoadSuspend kind 0, off the main thread. */
    @Suppress("UNCHECKED_CAST")
    suspend fun load(url: String?): Bitmap? =
        url?.let { withContext(Dispatchers.IO, CacheLoadSuspend(it, null, 0) as suspend CoroutineScope.() -> Bitmap?) }
}

typealias ThumbnailCache = BitmapLoader
