package unnamed

// Not of the first commit: the pages of the settings part as the shell's dispatch shows them.

import android.text.format.Formatter
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.Player
import java.text.DateFormat
import java.util.Date
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** The update screen (the update notification opens it): the update card on the skin's panel, as the other pages are drawn. */
@Composable
internal fun UpdatePage(viewModel: MainViewModel, skin: IpodSkin) {
    Column(StartScreenCalls.skinned(Modifier.fillMaxSize().padding(horizontal = 18.dp, vertical = 10.dp), skin, 20f)) {
        UpdateCard(viewModel, skin)
    }
}

/** The update card on the app's channel, its texts and outlined buttons in the skin's text colour (readable on its panel). */
@Composable
private fun UpdateCard(viewModel: MainViewModel, skin: IpodSkin) {
    val gate = viewModel.updates
    val ui = remember(gate) { mutableStateOf<Any?>(gate.state.value) }
    LaunchedEffect(gate) { gate.state.collect { ui.value = it } }
    val context = LocalContext.current
    CompositionLocalProvider(LocalContentColor provides skin.textPrimary) {
        Column(Modifier.fillMaxSize().padding(18.dp)) {
            UpdateCardContent(skin, gate, context, ui, 2).invoke(this, currentComposer, 0)
        }
    }
}

/**
 * The home menu's Settings entry: the sections whose jobs are in the build (the held SettingsScreen's
 * sections updates, backup, playback, packages and link-import), each row opening its section; back returns to the list.
 */
@Composable
internal fun SettingsPage(viewModel: MainViewModel, skin: IpodSkin) {
    val section = rememberSaveable { mutableStateOf<String?>(null) }
    if (section.value != null) BackHandler { section.value = null }
    Column(StartScreenCalls.skinned(Modifier.fillMaxSize().padding(horizontal = 18.dp, vertical = 10.dp), skin, 20f)) {
        Text(section.value ?: "Settings", Modifier.fillMaxWidth().background(skin.panel).padding(12.dp), color = skin.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        when (section.value) {
            null -> SETTINGS_SECTIONS.forEach { name -> SettingsRow(skin, name) { section.value = name } }
            "Packages" -> PackagesSection(viewModel, skin)
            "Backup" -> BackupSection(skin, viewModel())
            "Updates" -> UpdateCard(viewModel, skin)
            "Playback" -> PlaybackSection(viewModel, skin)
            "Link import" -> LinkImportSection(viewModel, skin)
            "Personal DJ" -> PersonalDjSection(viewModel, skin)
            "Enrichment" -> EnrichmentSection(viewModel, skin)
            "Skin" -> SkinSection(viewModel, skin)
        }
        if (section.value == null) RescanRow(viewModel, skin)
    }
}

/** In the held list's order (its routes updates, backup, playback, personal-dj, packages, link-import, enrichment), then its skin choice. */
private val SETTINGS_SECTIONS = listOf("Updates", "Backup", "Playback", "Personal DJ", "Packages", "Link import", "Enrichment", "Skin")

@Composable
internal fun SettingsRow(skin: IpodSkin, label: String, detail: String? = null, enabled: Boolean = true, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp)) {
        Text(label, color = skin.textPrimary, fontSize = 17.sp)
        detail?.let { Text(it, color = skin.textSecondary, fontSize = 13.sp) }
    }
}

/** A row with a switch; a tap anywhere on it turns it. */
@Composable
internal fun SettingsSwitch(skin: IpodSkin, label: String, on: Boolean, enabled: Boolean = true, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().toggleable(on, enabled = enabled, onValueChange = onChange).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = skin.textPrimary, fontSize = 17.sp)
        Switch(on, null, enabled = enabled)
    }
}

/**
 * The packages section as the held list registers it: the Packages card over the plugin host's state, with the host's
 * message (why an install was refused) above it, which the held view model forwarded to the screen.
 */
@Composable
private fun PackagesSection(viewModel: MainViewModel, skin: IpodSkin) {
    val scope = rememberCoroutineScope()
    val holder = remember(viewModel.pluginManager) { DownloadHolder(viewModel.pluginManager, scope) }
    val state by viewModel.pluginManager.state.collectAsState()
    LazyColumn(Modifier.fillMaxWidth().padding(8.dp)) {
        state.message?.let { message -> item { Text(message, Modifier.padding(8.dp), color = skin.textPrimary, fontSize = 14.sp) } }
        item { PackagesScreenContent(state, holder, 0).invoke(this, currentComposer, 0) }
    }
}

/** The skin choice (the held list's onSkinSelect): every colour scheme, the one in use marked; a tap chooses one. */
@Composable
private fun SkinSection(viewModel: MainViewModel, skin: IpodSkin) {
    val chosen by viewModel.skin.collectAsState()
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        ColorSchemes.ALL.forEach { scheme ->
            SettingsRow(skin, scheme.name, if (scheme == chosen) "In use · ${scheme.subtitle}" else scheme.subtitle) { viewModel.onSelectSkin(scheme.id) }
        }
    }
}

/** The backup settings (the held BackupSettingsLambda's rows) over the backup view model. */
@Composable
private fun BackupSection(skin: IpodSkin, backups: SourcesViewModel) {
    val state by backups.state.collectAsState()
    val context = LocalContext.current
    val idle = state.status !is WorkingStatus
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        if (!state.connected) {
            SettingsRow(skin, "Back up to Google Drive", enabled = idle) { backups.connect() }
        } else {
            val last = state.lastAt?.let { at ->
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(at)) +
                    (state.lastBytes?.let { " · " + Formatter.formatShortFileSize(context, it) } ?: "")
            } ?: "never"
            Text((state.account?.let { "Backing up to $it." } ?: "Backing up to your Google Drive.") + " Last backup: $last.",
                Modifier.padding(horizontal = 16.dp, vertical = 6.dp), color = skin.textSecondary, fontSize = 14.sp)
            SettingsRow(skin, "Back up now", enabled = idle) { backups.backUpNow() }
            val remote = state.current?.let { b ->
                "Backup of " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(b.createdAt)) +
                    (b.device?.let { " from $it" } ?: "") + (b.sizeBytes?.let { " · " + Formatter.formatShortFileSize(context, it) } ?: "")
            } ?: "Brings back what a backup holds, alongside what's here"
            SettingsRow(skin, "Restore from Google Drive", remote, enabled = idle) { backups.restore() }
            SettingsRow(skin, "Stop backing up", "The backup already on Drive stays", enabled = idle) { backups.disconnect() }
        }
        when (val status = state.status) {
            is WorkingStatus -> Text(status.what, Modifier.padding(horizontal = 16.dp, vertical = 6.dp), color = skin.textSecondary, fontSize = 14.sp)
            is BackupStatus.Success -> Text(status.message, Modifier.padding(horizontal = 16.dp, vertical = 6.dp), color = skin.textPrimary, fontSize = 14.sp)
            is BackupStatus.Failed -> Text(status.message, Modifier.padding(horizontal = 16.dp, vertical = 6.dp), color = skin.textPrimary, fontSize = 14.sp)
        }
    }
}

/** The playback section (the held MenuContent's rows): repeat the current song, then the playlists and the library. */
@Composable
private fun PlaybackSection(viewModel: MainViewModel, skin: IpodSkin) {
    val controller = viewModel.playbackPreferences.controller
    val repeat = remember(controller) { mutableStateOf(controller?.repeatMode == Player.REPEAT_MODE_ONE) }
    SettingsSwitch(skin, "Repeat current song", repeat.value, enabled = controller != null) { on ->
        controller?.repeatMode = if (on) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        repeat.value = on
    }
    SettingsRow(skin, "Playlist / Songs") { viewModel.open(MenuDestination("Playlists")) }
    SettingsRow(skin, "Library") { viewModel.open(MenuDestination("Music")) }
}
