package uniffi.encore_ffi;

public interface EventListener {
  void onEvent(String p0, String p1);
  
  /**
   * The private constructor leaves INSTANCE as the only Companion object.
   */
  final class Companion {
    static final Companion INSTANCE = new Companion();
    
    private Companion() {}
  }
  
  static final Companion COMPANION = Companion.INSTANCE;
}
