package app.library

// SyncTaskContinuation.invokeSuspend case 2: the compiler-made twin of the upload job that
// PlaySync.scheduleSync launches, which is built in source form.
            2 -> {
                try {
                    result.getOrThrow()
                    if (resumeState == 0) {
                        resumeState = 1
                        if (PlaySync.uploadPending(this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                } catch (e: Throwable) {
                    // syncRunning is cleared on failure as well as on success, so the flag never
                    // stays set after this task ends.
                    PlaySync.syncRunning = false
                    throw e
                }
                PlaySync.syncRunning = false
                // A queued request is consumed and rescheduled only after syncRunning has been
                // cleared.
                if (PlaySync.syncQueued) {
                    PlaySync.syncQueued = false
                    PlaySync.scheduleSync()
                }
                return suspended
            }
