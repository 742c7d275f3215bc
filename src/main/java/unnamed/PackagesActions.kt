package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.garmetix.plugin.api.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** What the packages screen asks of the plugin host: install, switch, remove, refresh, read settings. */
class DownloadHolder(val manager: PluginManager, val scope: CoroutineScope) {
    fun install(entry: PackageEntry) { scope.launch { manager.install(entry) } }

    fun setEnabled(id: String, enabled: Boolean) { scope.launch { manager.updatePlugin(enabled, id) } }

    fun remove(id: String) { scope.launch { manager.uninstall(id) } }

    suspend fun refresh() { manager.loadPluginCatalog() }

    suspend fun readSettings(id: String): List<Setting>? = manager.readSettings(id)?.settings()
}

/** A click on a package: 0 installs a catalog entry, 1 its update, 8 removes the package id. */
class InstallAction(val holder: DownloadHolder, val argument: Any, val kind: Int) : () -> Unit {
    override fun invoke() = if (kind == 8) holder.remove(argument as String) else holder.install(argument as PackageEntry)
}

class ToggleAction(val holder: DownloadHolder, val pluginId: String, val kind: Int) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = holder.setEnabled(pluginId, enabled)
}

class ToggleSettingsAction(val expanded: MutableState<Boolean>, val kind: Int) : () -> Unit {
    override fun invoke() { expanded.value = !expanded.value }
}

/** The remembered "settings shown" flag of an installed package, starting hidden. */
class ValueFactory(val kind: Int) : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(false)
}

class ProgressColorAction(val progress: Float, val kind: Int) : () -> Float {
    override fun invoke() = progress
}

/** The screen's effect: shows the catalog file, then fetches the catalog. */
class PackagesEffect(val kind: Int, val holder: DownloadHolder, val unused: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = holder.refresh()
}

/** Reads a package's settings rows; a failure or no settings sets [failed]. */
class SettingsLoad(
    val holder: DownloadHolder,
    val pluginId: String,
    val settings: MutableState<List<Setting>?>,
    val failed: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val rows = runCatching { holder.readSettings(pluginId) }.getOrNull()
        if (rows == null) failed.value = true else settings.value = rows
    }
}
