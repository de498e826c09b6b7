/*
 * The coroutine built from owner, coordinates and block is launched before the one using
 * requestBlock. The caller receives only the second Job, and cancelling that child alone leaves
 * its sibling running in the scope.
 */
package app.relocation

import app.geometry.Bounds
import app.library.SuspendTask
import app.library.TrackSaveBody
import app.node.Coordinator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Starts both relocation jobs in the given scope and returns the second one. */
class ScopeLaunchContinuation(
    @JvmField val owner: BringIntoViewOwner,
    @JvmField val coordinates: Coordinator,
    @JvmField val block: () -> Bounds?,
    @JvmField val requestBlock: RequestLambda
) : suspend (CoroutineScope) -> Job {
    override suspend fun invoke(scope: CoroutineScope): Job {
        scope.launch(block = TrackSaveBody(this.owner, this.coordinates, this.block, null))
        return scope.launch(block = SuspendTask(this.owner, this.requestBlock, null, 5))
    }
}
