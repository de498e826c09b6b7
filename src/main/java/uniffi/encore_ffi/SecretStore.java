/*
 * Name-keyed secret storage with get, set and delete; the nested Companion is an empty singleton.
 */
package uniffi.encore_ffi;

public interface SecretStore {
  String get(String name);
  
  void set(String name, String value);
  
  void delete(String name);
  
  final class Companion {
    static final Companion INSTANCE = new Companion();
    
    private Companion() {}
  }
  
  static final Companion COMPANION = Companion.INSTANCE;
}
