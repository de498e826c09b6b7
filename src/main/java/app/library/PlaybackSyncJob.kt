package app.library

import kotlinx.coroutines.CoroutineScope

/** Brings the playback state up to date with the engine when MainActivity starts or stops. */
class PlaybackSyncJob(@Suppress("UNUSED_PARAMETER") arity: Int, @Suppress("UNUSED_PARAMETER") completion: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = PlaybackStore.refreshQueueState()
}
