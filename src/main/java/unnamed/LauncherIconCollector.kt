package unnamed

import android.content.pm.PackageManager
import android.util.Log
import com.garmetix.app.DylaApplication
import kotlinx.coroutines.flow.FlowCollector

/**
 * The application's skin collector: MultiCollector's kind 5, moved out of that class, which stays
 * held with the other kinds R8 merged into it. Each chosen skin enables its launcher alias and
 * disables the others.
 */
class LauncherIconCollector(private val kind: Byte, private val target: Any) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val key = value as String
        val sync = (target as DylaApplication).launcherIconSync
        val id = ColorSchemes.fromKey(key).id
        val packageManager = sync.context.packageManager
        val wanted = sync.componentFor(id)
        // The alias enabled now; one left in its default state counts only for the fallback scheme.
        val enabled = ColorSchemes.ALL.map { sync.componentFor(it.id) }.firstOrNull { name ->
            val setting = packageManager.getComponentEnabledSetting(name)
            if (setting != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            } else {
                name == sync.componentFor(ColorSchemes.DEFAULT.id)
            }
        }
        if (enabled != wanted) {
            // Wanted is enabled before the others are disabled, so a failure partway still leaves
            // it enabled. Failures are logged, not thrown.
            runCatching {
                packageManager.setComponentEnabledSetting(wanted, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                ColorSchemes.ALL.map { sync.componentFor(it.id) }.filter { it != wanted }.forEach {
                    packageManager.setComponentEnabledSetting(it, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
                }
            }.onFailure {
                Log.w("LauncherIconSync", "Could not switch the launcher icon to $id", it)
            }
        }
    }
}
