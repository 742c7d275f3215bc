/*
 * Keeps a text toolbar's state for one view and exposes callbacks built as ResourceKey objects
 * over this handler, told apart by index.
 */
package unnamed

import android.view.ActionMode
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class TextToolbarHandler(
    val view: View,
    val onItemClicked: Function1<*, *>,
    val onAutoHide: Function0<*>
) : ComponentCallback {

    val scope = NotifyBlock()

    var pendingRequest: BackgroundTask? = null
    var hideRunnable: Runnable? = null
    var actionMode: ActionMode? = null

    val actionModeCallback = CallbackWrapper(ResourceKey(this, 0))

    val showAction = ResourceKey(this, 1)

    val hideAction = ResourceKey(this, 2)

    /**
     * Suspends until the MutationBlock over scope, running a fresh ToolbarTask, and any child it
     * starts have finished; a failure in them is rethrown here.
     */
    override suspend fun runToolbar(context: Context3) {
        val task = ToolbarTask(this, context, null, 0)
        // default priority of the mutation
        val priority = MutationPriority.Default
        @Suppress("UNCHECKED_CAST")
        coroutineScope(MutationBlock(scope, task, null) as suspend CoroutineScope.() -> Unit)
    }

}
