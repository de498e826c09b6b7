/*
 * Callback contract that receives an event name and a JSON string; Companion is an empty
 * singleton.
 */
package uniffi.encore_ffi;

public interface EventListener {
  void onEvent(String name, String json);
  
  final class Companion {
    static final Companion INSTANCE = new Companion();
    
    private Companion() {}
  }
  
  static final Companion COMPANION = Companion.INSTANCE;
}
