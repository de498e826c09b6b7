package uniffi.encore_ffi;

/**
 * Methods get, set and delete line up by argument count with SecretStoreMethod0, 1 and 2.
 */
public interface SecretStore {
  String get(String p0);
  
  void set(String p0, String p1);
  
  void delete(String p0);
  
  final class Companion {
    static final Companion INSTANCE = new Companion();
    
    private Companion() {}
  }
  
  static final Companion COMPANION = Companion.INSTANCE;
}
