/*
 * JNA callback receiving a long callbackData and a by-value RustBuffer result struct.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteRustBuffer
  extends Callback
{
  void callback(long callbackData, UniffiForeignFutureStructRustBuffer.UniffiByValue futureResult);
}
