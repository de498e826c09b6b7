/*
 * JNA callback receiving a long callbackData and a by-value I32 result struct.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteI32
  extends Callback
{
  void callback(long callbackData, UniffiForeignFutureStructI32.UniffiByValue futureResult);
}
