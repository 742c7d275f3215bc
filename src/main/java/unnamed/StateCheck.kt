/*
 * Provides two predicates: a result is not a LoadingResult, and a recomposer state is ShutDown.
 */
package unnamed

import androidx.compose.runtime.Recomposer.State as StateValue

class StateCheck {
    suspend fun isNotLoading(it: ResultWrapper2): Boolean {
        return it !is LoadingResult
    }

    suspend fun isShutDown(it: StateValue): Boolean {
        return it == StateValue.ShutDown
    }
}
