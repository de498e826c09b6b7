/*
 * JNA callback taking a handle, a by-value name buffer, an out-return Pointer and a call status.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public abstract interface UniffiCallbackInterfaceSecretStoreMethod2
  extends Callback
{
  public abstract void callback(long uniffiHandle, RustBuffer.ByValue name, Pointer uniffiOutReturn, UniffiRustCallStatus uniffiCallStatus);
}
