/*
 * JNA callback receiving a long callbackData and a by-value U64 result struct.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteU64
  extends Callback
{
  void callback(long callbackData, UniffiForeignFutureStructU64.UniffiByValue futureResult);
}
