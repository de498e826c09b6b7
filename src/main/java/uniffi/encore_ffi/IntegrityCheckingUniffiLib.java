/*
 * JNA binding that exposes one zero-argument checksum getter for each exported encore_ffi item,
 * plus the contract-version query. JNA resolves each method by its exact name as a native symbol.
 * A name missing from the loaded library fails with UnsatisfiedLinkError when that method is
 * called. The getters cover EncoreCore methods, its constructor, one free function, and the
 * SecretStore and EventListener callback methods. Every checksum is a 16-bit short. The contract
 * version is an int.
 */
package uniffi.encore_ffi;

import com.sun.jna.Library;

public abstract interface IntegrityCheckingUniffiLib
  extends Library
{
  /**
   * Renaming any method here changes the symbol JNA looks up, so names must match the native
   * exports character for character.
   */
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_next_track();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_add_to_queue();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_set_repeat();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_seek();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_search_all_json();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_debug_kill_proxies();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_check_proxies();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_toggle_pause();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_ui_mounted();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_media3_event();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_set_volume();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_set_setting();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_resolve_stream();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_artist_json();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_debug_kill_proxy_on_load();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_prev_track();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_unlike();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_play_index();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_like();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_playlist_json();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_playlists_json();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_liked_songs_json();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_create_playlist();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_audio_capabilities();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_add_to_playlist();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_queue_json();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_invoke();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_settings_json();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_position();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_toggle_shuffle();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_search();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_play();
  
  public abstract short uniffi_encore_ffi_checksum_method_encorecore_album_json();
  
  /**
   * Checksum for the EncoreCore constructor rather than one of its methods.
   */
  public abstract short uniffi_encore_ffi_checksum_constructor_encorecore_new();
  
  /**
   * The only checksum here for a free function, with no encorecore prefix.
   */
  public abstract short uniffi_encore_ffi_checksum_func_discography();
  
  /**
   * The secretstore and eventlistener checksums cover callback interfaces implemented on the Java
   * side, not calls into EncoreCore.
   */
  public abstract short uniffi_encore_ffi_checksum_method_secretstore_get();
  
  public abstract short uniffi_encore_ffi_checksum_method_secretstore_set();
  
  public abstract short uniffi_encore_ffi_checksum_method_secretstore_delete();
  
  public abstract short uniffi_encore_ffi_checksum_method_eventlistener_on_event();
  
  /**
   * Unlike the checksum getters, this returns an int.
   */
  public abstract int ffi_encore_ffi_uniffi_contract_version();
}
