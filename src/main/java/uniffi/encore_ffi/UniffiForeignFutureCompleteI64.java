/*
 * JNA callback receiving a long callbackData and a by-value I64 result struct.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteI64
  extends Callback
{
  void callback(long callbackData, UniffiForeignFutureStructI64.UniffiByValue futureResult);
}
