/*
 * Acts as a one-argument function whose work is chosen by the selector byte. Values 0 and 2 insert
 * the captured operation through the receiver's insert adapter, 1 writes a serialized blob into a
 * workspec row, and any other value attaches captured content to a view holder's lifecycle. Each
 * branch casts the stored values, so they must match the selector or a ClassCastException is
 * thrown.
 */
package unnamed

import android.os.Looper

import kotlin.Unit
import kotlin.jvm.functions.Function1

// Runs one of several captured operations, picked by the selector given to the constructor.
class TaskFunction(
    private val `this$0`: Any,
    private val `$operation`: Any,
    private val `$tmp0`: Byte
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // Selectors 0 to 2 return early, and every other value falls through to the lifecycle
        // branch.
        when (`$tmp0`.toInt()) {
            0 -> {
                `this$0` as WorkSpecDao
                `$operation` as WorkRequest
                p1 as DelegateEvent
                `this$0`.insertAdapter.insert(p1, `$operation`)
                return Unit
            }
            1 -> {
                `this$0` as DataBag
                `$operation` as String
                p1 as DelegateEvent
                // The blob binds to the first placeholder (output) and the operation string to the
                // second (id), counting from 1.
                val c = p1.prepare("UPDATE workspec SET output=? WHERE id=?")
                // The finally block closes the statement even when step throws.
                try {
                    c.bindBlob(1, BorderModifiers.toByteArray(`this$0`))
                    c.bindText(2, `$operation`)
                    c.step()
                } finally {
                    c.close()
                }
                return Unit
            }
            2 -> {
                `this$0` as Dispatcher4
                `$operation` as Request3
                p1 as DelegateEvent
                `this$0`.insertAdapter.insert(p1, `$operation`)
                return Unit
            }
        }
        `this$0` as LifecycleAwareTask
        `$operation` as Callback3
        val viewHolder = p1 as ViewHolder
        // A disposed task ignores further calls.
        if (!`this$0`.disposed) {
            val lifecycle = viewHolder.lifecycleOwner().lifecycle()
            val itemView = viewHolder.view
            // Content is stored on every call, even when the composition is not updated now.
            `this$0`.content = `$operation`
            if (`this$0`.observedLifecycle == null) {
                // Lifecycle observers must be added on the view's own thread.
                if (Looper.myLooper() != itemView.handler.looper) {
                    // Off the view's thread, the task is posted to the view and observedLifecycle
                    // stays null.
                    val mtask = MediaCallbackTask(
                        `this$0`,
                        lifecycle,
                        11.toByte()
                    )
                    itemView.post(mtask)
                } else {
                    // Recording the lifecycle makes later calls take the update branch instead of
                    // registering again.
                    `this$0`.observedLifecycle = lifecycle
                    lifecycle.addObserver(`this$0`)
                }
            } else if (lifecycle.state >= LifecycleState.CREATED) {
                // The composition gets new content only once the lifecycle is at least CREATED.
                `this$0`.composition.setContent(
                    Callback3(
                        true,
                        -1723985096,
                        Updater2(`this$0`, viewHolder, `$operation`, 5.toByte())
                    )
                )
            }
        }
        return Unit
    }
}
