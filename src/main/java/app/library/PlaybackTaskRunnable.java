package app.library;

import app.sona.music.PlaybackService;

/**
 * Mode 0 calls onTaskRemoved with null. Any other mode only acquires and releases the service
 * lock.
 */
public final class PlaybackTaskRunnable implements Runnable {
    public final int mode;
    public final PlaybackService service;

    public PlaybackTaskRunnable(PlaybackService playbackService, int mode) {
        this.mode = mode;
        this.service = playbackService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                PlaybackService playbackService = this.service;
                int i = PlaybackService.DEFAULT_VALUE;
                playbackService.onTaskRemoved(null);
                return;
            default:
                // The block is empty, so its only effect is to wait until no other thread holds
                // the lock.
                synchronized (this.service.lock) {
                }
                return;
        }
    }
}
