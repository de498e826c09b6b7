/*
 * JNA callback given a long data value and a byte poll result; it may throw InternalException.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public abstract interface UniffiRustFutureContinuationCallback
  extends Callback
{
  public abstract void callback(long data, byte pollResult)
    throws InternalException;
}
