/*
 * Composable body that remembers a setter keyed on the state, key and callbacks, registers it for
 * the view-model reference, records that reference's value under the key and then runs the wrapped
 * content.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ComposeContentLambda(
    private val key: Any, private val state: MutableList<Any>,
    private val callbacks: ResultHolder, private val content: ActionWrapper,
) : @Composable (ViewModelRef) -> Unit {

    @Composable
    override fun invoke(ref: ViewModelRef) {
        val setter = remember(
            state, key, callbacks
        ) { VolumeLambda(state, key, callbacks, 2) }
        ComposeHelpers.rememberFunction(ref, key, setter)
        // The cast throws ClassCastException for any ref that is not a ViewModelRefImpl.
        callbacks.map[key] = (ref as ViewModelRefImpl).value
        val scope = remember { ContentHolder() }
        content.invoke(scope, key)
    }
}
