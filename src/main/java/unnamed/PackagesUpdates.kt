package unnamed

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda

// Written for PackagesKt (not a first-commit file).
// Recomposition blocks of the packages screen's restart groups.
class RenderAvailableUpdate(val list: PackageListState, val state: CatalogViewState, val holder: DownloadHolder, val changed: Int, val kind: Int) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) = renderAvailable(list, state, holder, composer, PluginScreenNodes.changedFlags(changed or 1))
}

class InstallProgressUpdate(val kind: Int, val changed: Int, val progress: Busy) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) = renderInstallProgress(progress, composer, PluginScreenNodes.changedFlags(changed or 1))
}

class SettingsBlockUpdate(val pluginId: String, val holder: DownloadHolder, val changed: Int, val kind: Int) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) = renderSettings(pluginId, holder, composer, PluginScreenNodes.changedFlags(changed or 1))
}

class KeyedAction2(val index: Int, val content: ComposableLambda, val changed: Int) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) = renderKeyedGroup(index, content, composer, PluginScreenNodes.changedFlags(changed or 1))
}
