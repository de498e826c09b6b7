/*
 * register takes an object and a Runnable and returns a Cleanable exposing clean(); Companion is
 * an empty singleton.
 */
package uniffi.encore_ffi;

public interface UniffiCleaner {
  Cleanable register(Object value, Runnable cleanUpTask);
  
  final class Companion {
    static final Companion INSTANCE = new Companion();
    
    private Companion() {}
  }
  
  static final Companion COMPANION = Companion.INSTANCE;
  
  interface Cleanable
  {
    void clean();
  }
}
