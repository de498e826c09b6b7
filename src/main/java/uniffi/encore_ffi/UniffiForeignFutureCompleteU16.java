/*
 * JNA callback receiving a long callbackData and a by-value U16 result struct.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteU16
  extends Callback
{
  void callback(long callbackData, UniffiForeignFutureStructU16.UniffiByValue futureResult);
}
