/*
 * Bounds an LRU bitmap cache by allocated bytes, not entry count.
 */
package app.library

import android.graphics.Bitmap
import android.util.LruCache

class BitmapCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
  override fun sizeOf(key: String, value: Bitmap): Int = value.allocationByteCount
}
