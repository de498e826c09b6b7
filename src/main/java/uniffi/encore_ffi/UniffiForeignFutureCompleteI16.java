/*
 * JNA callback receiving a long callbackData and a by-value I16 result struct.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteI16
  extends Callback
{
  void callback(long callbackData, UniffiForeignFutureStructI16.UniffiByValue futureResult);
}
