/*
 * Declares the calls the app makes to the native engine. The suspend functions run as engine
 * futures. position, checkProxies, audioCapabilities, setVolume, media3Event, uiMounted and the
 * two debug calls are plain functions that return directly. Many replies are JSON strings for the
 * caller to parse, such as settings, queue, liked songs and the album, artist and playlist
 * lookups. invoke passes a function name with JSON arguments and returns the JSON reply.
 */
package uniffi.encore_ffi

interface EncoreCoreInterface {
  suspend fun search(query: String, videos: Boolean): List<Song>
  
  suspend fun toggleShuffle()
  
  fun debugKillProxies()
  
  suspend fun togglePause()
  
  suspend fun resolveStream(videoId: String, kind: String?): StreamInfo
  
  fun checkProxies(reason: String): Boolean
  
  suspend fun artistJson(id: String): String
  
  suspend fun nextTrack()
  
  suspend fun unlike(ids: List<String>)
  
  suspend fun prevTrack()
  
  fun debugKillProxyOnLoad()
  
  suspend fun searchAllJson(query: String, videos: Boolean): String
  
  suspend fun setSetting(key: String, valueJson: String)
  
  suspend fun seek(positionSec: Double)
  
  suspend fun like(ids: List<String>): List<Boolean>
  
  suspend fun setRepeat(value: String)
  
  suspend fun addToQueue(ids: List<String>)
  
  fun position(): Double
  
  fun media3Event(pid: ULong, event: String, positionMs: Double, detail: String)
  
  suspend fun play(trackId: String)
  
  suspend fun invoke(fn: String, argsJson: String): String
  
  suspend fun settingsJson(): String
  
  suspend fun addToPlaylist(playlistId: String, ids: List<String>)
  
  suspend fun albumJson(id: String): String
  
  suspend fun queueJson(): String
  
  fun uiMounted()
  
  /**
   * The Double is boxed, so callers may pass null for the second argument.
   */
  suspend fun playIndex(index: UInt, positionMs: Double?)
  
  suspend fun playlistJson(id: String): String
  
  fun audioCapabilities(): AudioCapabilities
  
  suspend fun createPlaylist(name: String?): String
  
  suspend fun playlistsJson(): String
  
  /**
   * percent crosses as a 64-bit Long, unchanged.
   */
  fun setVolume(percent: Long)
  
  suspend fun likedSongsJson(): String
  
  companion object
}
