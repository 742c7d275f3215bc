package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.garmetix.plugin.api.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.garmetix.core.pluginhost.PluginRefreshWorker
import java.util.concurrent.TimeUnit

/** What the packages screen asks of the plugin host: install, switch, remove, refresh, read settings. */
class DownloadHolder(val manager: PluginManager, val scope: CoroutineScope) {
    fun install(entry: PackageEntry) { scope.launch { manager.install(entry) } }

    fun setEnabled(id: String, enabled: Boolean) { scope.launch { manager.updatePlugin(enabled, id) } }

    fun remove(id: String) { scope.launch { manager.uninstall(id) } }

    suspend fun refresh() { manager.loadPluginCatalog() }

    suspend fun readSettings(id: String): List<Setting>? = manager.readSettings(id)?.settings()

    /** A plugin's stored setting, as its PluginSettings reads it (prefs "plugin-settings-<id>"). */
    fun read(pluginName: String, settingKey: String): String? =
        manager.context.getSharedPreferences("plugin-settings-$pluginName", 0).getString(settingKey, null)

    fun setSetting(pluginName: String, settingKey: String, settingValue: String?) {
        val editor = manager.context.getSharedPreferences("plugin-settings-$pluginName", 0).edit()
        if (settingValue == null) editor.remove(settingKey) else editor.putString(settingKey, settingValue)
        editor.apply()
        // A radio-break source refreshes soon after its settings change.
        val record = manager.state.value.entries.firstOrNull { it.manifest.id == pluginName }
        if (record != null && record.manifest.capabilities.contains("radio-breaks")) {
            WorkManager.getInstance(manager.context).enqueueUniqueWork(
                "dyla-plugin-settings-refresh", ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<PluginRefreshWorker>().setInitialDelay(15L, TimeUnit.SECONDS).build(),
            )
        }
    }

    fun putText(pluginName: String, settingKey: String, text: String) = setSetting(pluginName, settingKey, text)

    /** Calls the plugin's action row [key] (SettingsSchema.onAction). */
    suspend fun runAction(pluginName: String, key: String) {
        manager.readSettings(pluginName)?.onAction(key)
    }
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

/** A multi-choice option switched on or off: the lines of SettingSelectionHandler's kind 1. */
class MultiChoiceToggleCallback(
    val current: Set<String>,
    val opt: Setting.Option,
    val selectionState: DownloadHolder,
    val settingKey: String,
    val setting: Setting,
    val selectedIds: MutableState<*>,
    val refreshCounter: MutableState<*>,
) : (Boolean) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(isSelected: Boolean) {
        // current is fixed at construction, so each toggle starts from it. For example,
        // {"a","b"} plus "c" is saved as "a,b,c". Removing an absent id changes nothing.
        val newSet = if (isSelected) current + opt.id else current - opt.id
        selectionState.setSetting(settingKey, (setting as Setting.MultiChoice).key, newSet.joinToString(","))
        (selectedIds as MutableState<Any?>).value = (selectedIds.value as Number).toInt() + 1
        (refreshCounter as MutableState<Any?>).value = (refreshCounter.value as Number).toInt() + 1
    }
}

/** A text setting typed into: the lines of TaskLambda's kind 8. */
class StoreCallback(val store: DownloadHolder, val pluginId: String, val setting: Setting, val text: MutableState<*>, val kind: Int) : (String) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: String) {
        // Input is capped at 500 characters before it is shown and stored.
        (text as MutableState<Any?>).value = input.take(500)
        store.putText(pluginId, (setting as Setting.Text).key, text.value as String)
    }
}

/**
 * An action row tapped: the lines of SettingActionLambda's kind 1 and of the task it launches
 * (ClearSettingLambda): the running key is shown, the plugin's onAction runs, then the rows reload.
 */
class ActionClickHandler(
    val setting: Setting,
    val scope: CoroutineScope,
    val keyState: MutableState<*>,
    val handler: DownloadHolder,
    val value: String,
    val counter: MutableState<*>,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        val key = (setting as Setting.Action).key
        val loading = keyState as MutableState<Any?>
        // The key is published before the task is launched, so the state already shows it
        // while the task runs.
        loading.value = key
        scope.launch {
            try {
                handler.runAction(value, key)
            } finally {
                loading.value = null
                (counter as MutableState<Any?>).value = (counter.value as Number).toInt() + 1
            }
        }
    }
}
