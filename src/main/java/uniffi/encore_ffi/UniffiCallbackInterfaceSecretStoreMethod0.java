/*
 * JNA callback with a handle and a by-value name; unlike Method1 and Method2, its out-return is a
 * RustBuffer.
 */
package uniffi.encore_ffi;

import com.sun.jna.Callback;

public abstract interface UniffiCallbackInterfaceSecretStoreMethod0
  extends Callback
{
  public abstract void callback(long uniffiHandle, RustBuffer.ByValue name, RustBuffer uniffiOutReturn, UniffiRustCallStatus uniffiCallStatus);
}
