package uniffi.encore_ffi;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public abstract interface UniffiCallbackInterfaceSecretStoreMethod1
  extends Callback
{
  /**
   * Its two by-value buffers line up with the two String parameters of set.
   */
  public abstract void callback(long paramLong, RustBuffer.ByValue paramByValue1, RustBuffer.ByValue paramByValue2, Pointer paramPointer, UniffiRustCallStatus paramUniffiRustCallStatus);
}
