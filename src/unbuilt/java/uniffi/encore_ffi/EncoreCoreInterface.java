package uniffi.encore_ffi;

import java.util.List;

/**
 * Methods that return Object take a trailing v8.c_2 argument. The few returning void, boolean,
 * double or AudioCapabilities take none.
 */
public interface EncoreCoreInterface {
  Object search(String p0, boolean p1, v8.c_2 p2);
  
  Object toggleShuffle(v8.c_2 p2);
  
  void debugKillProxies();
  
  Object togglePause(v8.c_2 p2);
  
  Object resolveStream(String p0, String p1, v8.c_2 p2);
  
  boolean checkProxies(String p0);
  
  Object artistJson(String p0, v8.c_2 p1);
  
  Object nextTrack(v8.c_2 p0);
  
  Object unlike(List<String> p0, v8.c_2 p1);
  
  Object prevTrack(v8.c_2 p0);
  
  void debugKillProxyOnLoad();
  
  Object searchAllJson(String p0, boolean p1, v8.c_2 p2);
  
  Object setSetting(String p0, String p1, v8.c_2 p2);
  
  Object seek(double p0, v8.c_2 p1);
  
  Object like(List<String> p0, v8.c_2 p1);
  
  Object setRepeat(String p0, v8.c_2 p1);
  
  Object addToQueue(List<String> p0, v8.c_2 p1);
  
  double position();
  
  void media3Event_v3sQxsQ(long p0, String p1, double p2, String p3);
  
  Object play(String p0, v8.c_2 p1);
  
  Object invoke(String p0, String p1, v8.c_2 p2);
  
  Object settingsJson(v8.c_2 p0);
  
  Object addToPlaylist(String p0, List<String> p1, v8.c_2 p2);
  
  Object albumJson(String p0, v8.c_2 p1);
  
  Object queueJson(v8.c_2 p0);
  
  void uiMounted();
  
  /**
   * The Double is boxed, so callers may pass null for the second argument.
   */
  Object playIndex_OzbTU_A(int p0, Double p1, v8.c_2 p2);
  
  Object playlistJson(String p0, v8.c_2 p1);
  
  AudioCapabilities audioCapabilities();
  
  Object createPlaylist(String p0, v8.c_2 p1);
  
  Object playlistsJson(v8.c_2 p0);
  
  void setVolume(long p0);
  
  Object likedSongsJson(v8.c_2 p0);
  
  /**
   * The private constructor leaves INSTANCE as the only Companion object.
   */
  final class Companion {
    static final Companion INSTANCE = new Companion();
    
    private Companion() {}
  }
  
  static final Companion COMPANION = Companion.INSTANCE;
}
