/*
 * Builds one of four activity-scoped objects on each call, chosen by the kind byte: a drawn
 * reporter, a registry entry already registered with the host, a saved-state factory using the
 * intent's extras, or, for any other kind, a back dispatcher.
 */
package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper

internal class ComponentFactory(
    private val activity: ActivityHost,
    private val kind: Byte,
) : () -> Any? {
    override fun invoke(): Any? =
        when (kind.toInt()) {
            0 -> {
                DrawnReporter(activity.reportExecutor, TaskDispatcher(10, activity));
            }
            1 -> {
                val entry = RegistryEntry()
                activity.host().registry.register(entry)
                entry
            }
            2 -> {
                SavedStateFactory(activity.application, activity, activity.intent?.extras)
            }
            else -> {
                BackDispatcher(ActivityCallback(activity, 0)).apply {
                    // From TIRAMISU on, the dispatcher is hooked up on the main thread. Off that
                    // thread, a PostedCallback is posted to the main looper. On it, a
                    // DispatcherObserver is added directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            Handler(Looper.getMainLooper()).post(PostedCallback(activity, this, 0))
                        } else {
                            activity.observers.add(DispatcherObserver(this, activity))
                        }
                    }
                }
            }
        }
}
