/*
 * JNA callback receiving a long callbackData and a by-value I8 result struct.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteI8
  extends Callback
{
  void callback(long callbackData, UniffiForeignFutureStructI8.UniffiByValue futureResult);
}
