/*
 * JNA callback receiving a long callbackData and a by-value U8 result struct.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteU8
  extends Callback
{
  void callback(long callbackData, UniffiForeignFutureStructU8.UniffiByValue futureResult);
}
