/*
 * JNA callback receiving a long callbackData and a by-value Pointer result struct.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompletePointer
  extends Callback
{
  void callback(long callbackData, UniffiForeignFutureStructPointer.UniffiByValue futureResult);
}
