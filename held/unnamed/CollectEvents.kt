/*
 * Subscribes the coordinator to its view model's event stream and hands every emitted event to one
 * EventCollector built from all the passed state.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

suspend fun PlaybackCoordinator.collectEvents(
    index: Int, result: Ref.ObjectRef<Any?>, value: Ref.ObjectRef<Any?>,
    count: Ref.ObjectRef<Any?>, key: Ref.ObjectRef<Any?>, error: Ref.ObjectRef<Any?>,
    item: Ref.ObjectRef<Any?>, last: Ref.ObjectRef<Any?>, scope: CoroutineScope,
    done: Ref.BooleanRef, songId: AudioFetcher, queued: HashSet<Any?>,
) {
    // collect suspends until the flow ends or the caller is cancelled; the Ref holders let the
    // collector's writes reach the caller.
    this.viewModel.events.collect(EventCollector(index, result, this, value, count, key, error, item, last, scope, done, songId, queued))
}
