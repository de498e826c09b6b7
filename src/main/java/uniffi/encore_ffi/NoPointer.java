/*
 * Only INSTANCE can exist, because the constructor is private.
 */
package uniffi.encore_ffi;

/**
 * Stateless marker singleton.
 */
public final class NoPointer
{
  public static final NoPointer INSTANCE = new NoPointer();
  
  private NoPointer() {}
}
