package app.library;

// PlaybackTaskRunnable mode 1: posted by the first commit's inlined copy of media3's
// MediaSessionService.onForegroundServiceStartNotAllowedException; the built service leaves that to media3.
            default:
                // The block is empty, so its only effect is to wait until no other thread holds
                // the lock.
                synchronized (this.service.lock) {
                }
                return;
