package unnamed

// Not of the first commit: the settings' enrichment section, in place of the held EnrichmentScreen (which
// exists nowhere; ProfileSectionsBuilder passes it the three settings and the view model's four callbacks).

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Lyrics and tag lookups: on/off, Wi-Fi only, tags written back to the files, and the whole library queued now. */
@Composable
internal fun EnrichmentSection(viewModel: MainViewModel, skin: IpodSkin) {
    val enabled by viewModel.enrichmentEnabled.collectAsState()
    val wifiOnly by viewModel.enrichmentWifiOnly.collectAsState()
    val writeFiles by viewModel.enrichmentWriteFiles.collectAsState()
    Column(Modifier.fillMaxWidth()) {
        EnrichmentSwitch(skin, "Find lyrics and tags online", enabled, true, viewModel::onEnrichmentEnabled)
        EnrichmentSwitch(skin, "Only on Wi-Fi", wifiOnly, enabled, viewModel::onEnrichmentWifiOnly)
        EnrichmentSwitch(skin, "Write tags into the files", writeFiles, enabled, viewModel::onEnrichmentWriteFiles)
        Column(Modifier.fillMaxWidth().clickable(onClick = viewModel::onEnrichLibraryNow).padding(horizontal = 16.dp, vertical = 10.dp)) {
            Text("Enrich library now", color = skin.textPrimary, fontSize = 17.sp)
            Text(if (enabled) "Every song is looked up" else "Songs wait until enrichment is on", color = skin.textSecondary, fontSize = 13.sp)
        }
    }
}

@Composable
private fun EnrichmentSwitch(skin: IpodSkin, label: String, on: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().toggleable(on, enabled = enabled, onValueChange = onChange).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = skin.textPrimary, fontSize = 17.sp)
        Switch(on, null, enabled = enabled)
    }
}
