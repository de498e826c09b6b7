/*
 * JNA callback receiving a long callbackData and a by-value Void result struct.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteVoid
  extends Callback
{
  void callback(long callbackData, UniffiForeignFutureStructVoid.UniffiByValue futureResult);
}
