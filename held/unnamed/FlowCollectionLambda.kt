package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body: collects the shared flow of [PlaybackCoordinator.viewModel]
 * into an [EmitDispatcher] built for [mode].
 */
class FlowCollectionLambda(val host: PlaybackCoordinator,
                           val callback: AudioFetcher,
                           val mode: Byte)
{
    suspend operator fun invoke(scope: CoroutineScope) {
        val flow = host.viewModel.updates
        // One EmitDispatcher is built per call and receives every value; collect returns only when
        // the flow ends or the coroutine is cancelled.
        flow.collect(
            EmitDispatcher(
                scope,
                host,
                callback,
                mode,
            ),
        )
    }
}
