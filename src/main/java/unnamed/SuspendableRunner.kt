/*
 * Runner contract adding a suspending run with a dispatch callback and an idle wait.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

internal interface SuspendableRunner : BaseRunner {
    public abstract suspend fun run(mode: RunMode, onDispatch: (CoroutineScope, kotlin.Function0<Unit>) -> Unit): Any?

    public abstract suspend fun awaitIdle(): Boolean?
}
