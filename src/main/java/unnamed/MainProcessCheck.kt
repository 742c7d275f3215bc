/*
 * Decides whether the current process is the app's main one. It compares the running process name
 * with the configured default process name, or with the application's own process name when none
 * is configured.
 */
package unnamed

import androidx.work.Configuration as ProcessContext
import androidx.work.Logger

import android.app.Application
import android.content.Context

internal object MainProcessCheck {
    private val TAG = Logger.tagWithPrefix("ProcessUtils")

    fun isMainProcess(context: Context, env: ProcessContext): Boolean {
        val processName = Application.getProcessName()
        val defaultName = env.defaultProcessName
        // An empty configured name counts as unset, so the check falls back to applicationInfo.
        if (!defaultName.isNullOrEmpty()) return processName == defaultName
        return processName == context.applicationInfo.processName
    }
}
