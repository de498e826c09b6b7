/*
 * JNA callback that takes a single long handle and returns nothing.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public interface UniffiForeignFutureFree
  extends Callback
{
  void callback(long handle);
}
