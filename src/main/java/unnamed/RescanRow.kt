package unnamed

// Not of the first commit: the settings list's rescan row (the held list's onRescan) and the scan's last step under it.

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RescanRow(viewModel: MainViewModel, skin: IpodSkin) {
    val step by viewModel.scanStep.collectAsState()
    SettingsRow(skin, "Rescan library", enabled = step == null || step is ScanResult) { viewModel.rescan() }
    when (val s = step) {
        null -> null
        is ScanResult -> "Library scanned: ${s.added} added, ${s.updated} updated, ${s.removed} removed"
        is ScanProgress -> "Scanning… ${s.done} of ${s.total}"
        else -> "Scanning…"
    }?.let { Text(it, Modifier.padding(horizontal = 16.dp, vertical = 6.dp), color = skin.textSecondary, fontSize = 14.sp) }
}
