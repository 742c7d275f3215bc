package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

// Collects the view model's event flow, handing each event to a [CommandCollector]. Never returns normally.
class SharedFlowCollector(
    private val owner: PlaybackCoordinator,
    private val target: AudioFetcher,
    private val ref: Ref.ObjectRef<Any>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val flow = owner.viewModel.events
        // ref is a shared mutable box, so values the collector stores there are seen by every
        // holder of it.
        val collector = CommandCollector(owner, scope, target, ref)
        flow.collect(collector)
    }
}
