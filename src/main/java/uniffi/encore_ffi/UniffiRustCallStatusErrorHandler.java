/*
 * Converts an error RustBuffer passed by value into a value of type E.
 */
package uniffi.encore_ffi;

public interface UniffiRustCallStatusErrorHandler<E>
{
  public abstract E lift(RustBuffer.ByValue errorBuf);
}
