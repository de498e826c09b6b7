/*
 * JNA callback receiving a long callbackData and a by-value F32 result struct.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteF32
  extends Callback
{
  void callback(long callbackData, UniffiForeignFutureStructF32.UniffiByValue futureResult);
}
