/*
 * Suspending block that animates the host's progress state toward amount, passing callback as the
 * chain.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class SetFloatCoroutine(
    val host: ScopedResource,
    val amount: Float,
    val callback: Interceptor
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        (host.progressState as AnimatableValue).animate(
            amount = amount,
            chain = callback
        )
    }
}
