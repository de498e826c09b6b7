/*
 * JNA callback taking a long handle; implementations may throw InternalException.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public abstract interface UniffiCallbackInterfaceFree
  extends Callback
{
  public abstract void callback(long handle)
    throws InternalException;
}
