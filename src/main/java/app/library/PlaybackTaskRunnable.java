/*
 * Runnable that lets a posted task call back into a PlaybackService's task-removal handling; the
 * mode picks whether anything happens.
 */
package app.library;

import app.sona.music.PlaybackService;

/**
 * Mode 0 calls onTaskRemoved with null. Any other mode does nothing.
 */
public final class PlaybackTaskRunnable implements Runnable {
    public final int mode;
    public final PlaybackService service;

    /**
     * The service comes first and the mode second, the reverse of the argument order
     * PlaybackEffect uses.
     */
    public PlaybackTaskRunnable(PlaybackService playbackService, int mode) {
        this.mode = mode;
        this.service = playbackService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                PlaybackService playbackService = this.service;
                playbackService.onTaskRemoved(null);
                return;
            default:
                return;
        }
    }
}
