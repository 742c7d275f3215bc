package unnamed

import android.content.Context
import androidx.activity.contextaware.OnContextAvailableListener
import com.garmetix.app.MainActivity

/** Injects MainActivity once, as soon as it has a context (before its onCreate body runs). */
class ContextAvailableInjector(private val activity: MainActivity) : OnContextAvailableListener {
    override fun onContextAvailable(context: Context) {
        if (!activity.injected) {
            activity.injected = true
            (activity.generatedComponent() as ActivityEntryPointImpl).injectMainActivity(activity)
        }
    }
}
