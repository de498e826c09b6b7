/*
 * JNA callback receiving a long callbackData and a by-value U32 result struct.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteU32
  extends Callback
{
  void callback(long callbackData, UniffiForeignFutureStructU32.UniffiByValue futureResult);
}
