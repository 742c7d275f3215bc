package unnamed

import android.app.Application
import android.content.Context

internal object MainProcessCheck {
    private val TAG = LogTag.prefixed("ProcessUtils")

    fun isMainProcess(context: Context, env: ProcessContext): Boolean {
        // Processes declared with a separate android:process name return false.
        return Application.getProcessName() == context.applicationInfo.processName
    }
}
