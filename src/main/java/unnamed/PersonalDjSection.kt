package unnamed

// Not of the first commit: the held settings' "personal-dj" section (DjScreen, which exists nowhere) as a plain page
// over the same view model calls the held code makes (onRadioStyle, onSelectRadioEngine, onSelectNewsEngine).

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The host's switch (its style: Lively or Off), its status, and the voices for its talk and for the news. */
@Composable
internal fun PersonalDjSection(viewModel: MainViewModel, skin: IpodSkin) {
    val host = viewModel.radioHost
    val state by host.stateFlow.collectAsState()
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        val on = state.style != RadioStyle.Off
        SettingsSwitch(skin, "Offline radio host", on) { viewModel.onRadioStyle(if (it) RadioStyle.Lively else RadioStyle.Off) }
        Text(state.status, Modifier.padding(horizontal = 16.dp, vertical = 4.dp), color = skin.textSecondary, fontSize = 14.sp)
        // "Automatic" (blank) first for the host's voice; the news has no automatic choice.
        val voices = CodecEntry.all.map { it.id } + VoiceQuality.entries.map { it.key }
        VoiceChoices(skin, "Host voice", listOf("") + voices + state.voices.map { it.id }, state.engine.orEmpty(), host, viewModel::onSelectRadioEngine)
        VoiceChoices(skin, "News voice", voices, state.newsEngine.orEmpty(), host, viewModel::onSelectNewsEngine)
    }
}

@Composable
private fun VoiceChoices(skin: IpodSkin, title: String, ids: List<String>, chosen: String, host: OfflineRadioHost, onChoose: (String) -> Unit) {
    Text(title, Modifier.padding(start = 16.dp, top = 12.dp, bottom = 4.dp), color = skin.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    for (id in ids) {
        val engine = id.ifBlank { null }
        Column(Modifier.fillMaxWidth().clickable { onChoose(id) }.padding(horizontal = 16.dp, vertical = 8.dp)) {
            Text(host.engineLabel(engine), color = skin.textPrimary, fontSize = 16.sp,
                fontWeight = if (id == chosen) FontWeight.Bold else FontWeight.Normal)
            val detail = if (id == chosen) "Chosen" + (host.downloadNote(engine)?.let { " · $it" } ?: "") else null
            detail?.let { Text(it, color = skin.textSecondary, fontSize = 13.sp) }
        }
    }
}
