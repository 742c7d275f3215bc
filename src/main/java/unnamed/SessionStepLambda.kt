/*
 * Suspend action that calls owner.runSession with the stored first and second inputs.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class SessionStepLambda(
    val owner: PlaybackCoordinator,
    val first: StepInput,
    val second: AudioFetcher,
    val kind: Byte,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        owner.runSession(first, second)
    }
}
