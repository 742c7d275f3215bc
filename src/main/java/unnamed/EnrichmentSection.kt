package unnamed

// Not of the first commit: the settings' enrichment section, in place of the held EnrichmentScreen (which
// exists nowhere; ProfileSectionsBuilder passes it the three settings and the view model's four callbacks).

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier

/** Lyrics and tag lookups: on/off, Wi-Fi only, tags written back to the files, and the whole library queued now. */
@Composable
internal fun EnrichmentSection(viewModel: MainViewModel, skin: IpodSkin) {
    val enabled by viewModel.enrichmentEnabled.collectAsState()
    val wifiOnly by viewModel.enrichmentWifiOnly.collectAsState()
    val writeFiles by viewModel.enrichmentWriteFiles.collectAsState()
    Column(Modifier.fillMaxWidth()) {
        SettingsSwitch(skin, "Find lyrics and tags online", enabled, true, viewModel::onEnrichmentEnabled)
        SettingsSwitch(skin, "Only on Wi-Fi", wifiOnly, enabled, viewModel::onEnrichmentWifiOnly)
        SettingsSwitch(skin, "Write tags into the files", writeFiles, enabled, viewModel::onEnrichmentWriteFiles)
        SettingsRow(skin, "Enrich library now", if (enabled) "Every song is looked up" else "Songs wait until enrichment is on", onClick = viewModel::onEnrichLibraryNow)
    }
}
