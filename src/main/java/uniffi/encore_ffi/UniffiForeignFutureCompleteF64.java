/*
 * JNA callback receiving a long callbackData and a by-value F64 result struct.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteF64
  extends Callback
{
  void callback(long callbackData, UniffiForeignFutureStructF64.UniffiByValue futureResult);
}
