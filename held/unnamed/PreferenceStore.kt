/*
 * Keeps one MutableStateFlow, which starts either as EmptyResult or as an IntArray of the given
 * size. Callers read it as a Result and collect its changes through a filter.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class PreferenceStore {
    private val state: MutableStateFlow<Any?>

    constructor() {
        state = MutableStateFlow(EmptyResult)
    }

    constructor(size: Int) {
        state = MutableStateFlow(IntArray(size))
    }

    suspend fun collectUpdates(collector: ChangedKeysFilter): Nothing = this.state.collect(collector)

    fun getState() = this.state.value as Result

    /**
     * SuccessResult keeps the cached value unless newState has a strictly higher version. Failure
     * and empty results always take newState, and LoadingResult keeps the cached value. A
     * PackedIntValue, or any other value, logs and returns from setState with nothing written.
     */
    fun setState(newState: Result) {
        this.state.update {
            when (val cached = it as Result) {
                is SuccessResult -> {
                    // Only a strictly newer version replaces the cached data
                    if (newState.version <= cached.version) cached else newState
                }
                is FailureResult, EmptyResult -> newState
                is LoadingResult -> return@update cached
                is PackedIntValue -> {
                    Logger2.logError("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    return
                }
                else -> {
                    Logger2.logUnreachable()
                    return
                }
            }
        }
    }
}
