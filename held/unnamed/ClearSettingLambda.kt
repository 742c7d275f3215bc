/*
 * Runs the action for an action setting through the owner's view-model repository; whether the
 * action returns or throws, loading is cleared and counter grows by one.
 */
package unnamed

import com.garmetix.plugin.api.Setting
import kotlinx.coroutines.CoroutineScope

class ClearSettingLambda(
    private val owner: MultiHolder,
    private val name: String,
    private val setting: Setting,
    private val loading: ValueHolder<Any?>,
    private val counter: ValueHolder<Any?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val key = (setting as Setting.Action).key
            (owner.value as PlayerViewModel).favoritesRepository.runAction(name, key)
        } finally {
            loading.value = null
            // counter must hold a Number or this cast throws.
            counter.value = (counter.value as Number).toInt() + 1
        }
    }
}
