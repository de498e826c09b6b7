/*
 * JNA callback taking a handle, by-value name and secret buffers, an out-return Pointer and a call
 * status.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public abstract interface UniffiCallbackInterfaceSecretStoreMethod1
  extends Callback
{
  public abstract void callback(long uniffiHandle, RustBuffer.ByValue name, RustBuffer.ByValue secret, Pointer uniffiOutReturn, UniffiRustCallStatus uniffiCallStatus);
}
