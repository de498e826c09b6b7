package app.library;

// PlaybackTaskRunnable mode 1: posted by media3's MediaSessionService.onForegroundServiceStartNotAllowedException
// (library internals, kept out of the build); the built service leaves that to media3.
            default:
                // The block is empty, so its only effect is to wait until no other thread holds
                // the lock.
                synchronized (this.service.lock) {
                }
                return;
