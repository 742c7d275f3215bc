package unnamed

// Not of the first commit: the paste-a-link screen and the settings' link-import section as plain
// Compose, in place of the held lowered ImportComponentsKt, PasteLinkScreen, ImportQueueContent and
// ImportItemLambda (README), driving the same LinkImportViewModel calls.

import android.content.ClipboardManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmetix.plugin.api.ImportPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/** Where the paste-link screen is: the form, reading the link, its preview, a failure, or an import started. */
private sealed interface PasteStep {
    object Form : PasteStep
    data class Reading(val link: String) : PasteStep
    data class Results(val link: String, val resolved: ResolvedLink, val preview: ImportPreview) : PasteStep
    data class Failed(val message: String) : PasteStep
    object Started : PasteStep
}

/** The settings' link-import section: "Import · From a link", the row that opens the paste-link screen, and the import queue. */
@Composable
internal fun LinkImportSection(viewModel: MainViewModel, skin: IpodSkin) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text("Import", color = skin.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Text("From a link", color = skin.textSecondary, fontSize = 13.sp)
        Text("Paste a link", Modifier.fillMaxWidth().clickable { viewModel.open(PasteLinkDestination) }.padding(vertical = 10.dp), color = skin.textPrimary, fontSize = 17.sp)
        ImportQueue(viewModel, skin)
    }
}

/** The running import (title, item and percentage) or how the last one ended. */
@Composable
private fun ImportQueue(viewModel: MainViewModel, skin: IpodSkin) {
    val progress by viewModel.linkImporter.progressFlow.collectAsState()
    val last by viewModel.linkImporter.state.collectAsState()
    val status = importStatus(progress, last) ?: return
    Text(status, Modifier.padding(vertical = 4.dp), color = skin.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    progress?.takeIf { it.label.isNotBlank() && it.total > 0 }?.let {
        Text("${it.label} · ${it.percent.toInt()}%", color = skin.textSecondary, fontSize = 12.sp)
    }
}

/** The queue's line: a running import first; else the last outcome, skips counted, a cancel or failure in words. */
internal fun importStatus(progress: ImportProgress2?, last: ImportState?): String? = when {
    progress != null -> if (progress.total > 0) "Importing ${progress.title} · ${progress.current}/${progress.total}" else "Starting import…"
    last == null -> null
    last.done && last.failedTracks > 0 -> "${last.playlistTitle} · ${last.current} of ${last.total} imported"
    last.done -> "${last.playlistTitle} imported"
    last.message == "Cancelled" -> "Import cancelled"
    else -> last.message
}

/**
 * The paste-a-link screen: a link typed or pasted is looked up among the installed importers
 * (findImporter); Continue reads its preview, where the tracks to import are chosen; a single
 * track that is no collection imports at once. Back steps to the form, then leaves.
 */
@Composable
internal fun PasteLinkPage(viewModel: MainViewModel, skin: IpodSkin) {
    val step = remember { mutableStateOf<PasteStep>(PasteStep.Form) }
    val scope = rememberCoroutineScope()
    val importer = viewModel.linkImporter
    val reading = remember { mutableStateOf<Job?>(null) }
    BackHandler(step.value != PasteStep.Form) { reading.value?.cancel(); step.value = PasteStep.Form }
    Column(StartScreenCalls.skinned(Modifier.fillMaxSize().padding(horizontal = 18.dp, vertical = 10.dp), skin, 20f)) {
        when (val s = step.value) {
            PasteStep.Form -> PasteForm(viewModel, skin) { link ->
                step.value = PasteStep.Reading(link)
                reading.value = scope.launch {
                    importer.readLinkPreview(link).also { ensureActive() }
                        .onSuccess { (resolved, preview) ->
                            val single = preview.items.singleOrNull()?.takeIf { !preview.isCollection }
                            step.value = if (single != null) {
                                importer.startImport(resolved, link, setOf(single.id), single.title)
                                PasteStep.Started
                            } else PasteStep.Results(link, resolved, preview)
                        }
                        .onFailure { step.value = PasteStep.Failed(it.message ?: "Could not read that link") }
                }
            }
            is PasteStep.Reading -> Header(skin, "Reading the link…")
            is PasteStep.Results -> Preview(skin, s.preview, { step.value = PasteStep.Form }) { selected ->
                importer.startImport(s.resolved, s.link, selected, s.preview.title)
                step.value = PasteStep.Started
            }
            is PasteStep.Failed -> {
                Header(skin, "Paste a link")
                Caption(skin, s.message)
                Buttons(skin, "Back", { step.value = PasteStep.Form }, "Done", true) { viewModel.open(null) }
            }
            PasteStep.Started -> {
                Header(skin, "Import")
                Column(Modifier.padding(horizontal = 16.dp)) { ImportQueue(viewModel, skin) }
                Buttons(skin, "Paste another", { step.value = PasteStep.Form }, "Done", true) { viewModel.open(null) }
            }
        }
    }
}

/** The link field with paste / clear, the status line under it (statusMessage), Cancel and Continue. */
@Composable
private fun PasteForm(viewModel: MainViewModel, skin: IpodSkin, onContinue: (String) -> Unit) {
    val context = LocalContext.current
    val text = remember { mutableStateOf("") }
    val fromClipboard = remember { mutableStateOf(false) }
    val link = remember(text.value) { SharedLinks.extract(text.value) }
    val resolved = remember { mutableStateOf<String?>(null) }
    val lookupDone = remember { mutableStateOf(false) }
    // The lookup runs again whenever the parsed link changes.
    LaunchedEffect(link) {
        resolved.value = null
        lookupDone.value = false
        if (link != null) {
            resolved.value = viewModel.linkImporter.findImporter(link)?.label
            lookupDone.value = true
        }
    }
    Header(skin, "Paste a link")
    Caption(skin, "A track, an album or a whole playlist, from any service an installed package supports.")
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).background(skin.raised).padding(10.dp)) {
        Box(Modifier.weight(1f)) {
            if (text.value.isEmpty()) Text("https://…", color = skin.textSecondary, fontSize = 15.sp)
            BasicTextField(
                text.value, { text.value = it; fromClipboard.value = false }, Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = skin.textPrimary, fontSize = 15.sp), singleLine = true, cursorBrush = SolidColor(skin.textPrimary),
            )
        }
        if (text.value.isEmpty()) {
            Text("Paste", Modifier.clickable {
                // A link found in the clipboard replaces the field; other text is kept and marked as not a link.
                val clip = context.getSystemService(ClipboardManager::class.java)?.primaryClip
                val pasted = clip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.toString() ?: ""
                val parsed = SharedLinks.extract(pasted)
                if (parsed != null) text.value = parsed else if (pasted.isNotBlank()) text.value = pasted.trim()
                fromClipboard.value = parsed == null
            }.padding(horizontal = 8.dp), color = skin.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        } else {
            Text("\u2715", Modifier.clickable { text.value = ""; fromClipboard.value = false }.padding(horizontal = 8.dp), color = skin.textSecondary, fontSize = 15.sp)
        }
    }
    // A found package wins; the text and the clipboard only matter while there is no link.
    val status = when {
        link != null && resolved.value != null -> "Imports with ${resolved.value}"
        link != null && lookupDone.value -> "No installed package imports this link. Find one in Packages."
        link != null -> "Checking…"
        fromClipboard.value && text.value.isBlank() -> "The clipboard is empty"
        !fromClipboard.value && text.value.isBlank() -> "Nothing is downloaded until you choose the tracks"
        else -> "That isn't a link"
    }
    Caption(skin, status)
    Buttons(skin, "Cancel", { viewModel.open(null) }, "Continue", link != null && resolved.value != null) { link?.let(onContinue) }
}

/** The preview: every track starts out selected; a tap toggles it; Import takes the selected ones. */
@Composable
private fun Preview(skin: IpodSkin, preview: ImportPreview, onCancel: () -> Unit, onImport: (Set<String>) -> Unit) {
    val selected = remember(preview) { mutableStateListOf(*preview.items.map { it.id }.toTypedArray()) }
    Header(skin, preview.title)
    preview.subtitle?.let { Caption(skin, it) }
    Buttons(skin, "Cancel", onCancel, "Import ${selected.size} of ${preview.items.size}", selected.isNotEmpty()) { onImport(selected.toSet()) }
    LazyColumn(Modifier.fillMaxWidth()) {
        itemsIndexed(preview.items) { i, item ->
            val on = item.id in selected
            Row(Modifier.fillMaxWidth().clickable { if (on) selected.remove(item.id) else selected.add(item.id) }.padding(horizontal = 16.dp, vertical = 8.dp)) {
                Text("${i + 1}", Modifier.padding(end = 12.dp), color = skin.textSecondary, fontSize = 12.sp)
                Column(Modifier.weight(1f)) {
                    Text(item.title, color = if (on) skin.textPrimary else skin.textSecondary, fontSize = 15.sp, fontWeight = if (on) FontWeight.SemiBold else FontWeight.Normal)
                    Text(item.artist, color = skin.textSecondary, fontSize = 12.sp)
                }
                item.durationMs?.takeIf { it > 0 }?.let { Text(formatDuration(it), Modifier.padding(horizontal = 10.dp), color = skin.textSecondary, fontSize = 12.sp) }
                Text(if (on) "\u2713" else "\u25cb", color = skin.textPrimary, fontSize = 15.sp)
            }
        }
    }
}

@Composable
private fun Header(skin: IpodSkin, title: String) =
    Text(title, Modifier.fillMaxWidth().background(skin.panel).padding(12.dp), color = skin.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)

@Composable
private fun Caption(skin: IpodSkin, text: String) =
    Text(text, Modifier.padding(horizontal = 16.dp, vertical = 6.dp), color = skin.textSecondary, fontSize = 13.sp)

/** Two buttons in a row, the second of them only active while [enabled]. */
@Composable
private fun Buttons(skin: IpodSkin, first: String, onFirst: () -> Unit, second: String, enabled: Boolean, onSecond: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(first, Modifier.weight(1f).clickable(onClick = onFirst).padding(10.dp), color = skin.textPrimary, fontSize = 16.sp)
        Text(second, Modifier.weight(2f).background(if (enabled) skin.raised else skin.panel).clickable(enabled, onClick = onSecond).padding(10.dp),
            color = if (enabled) skin.textPrimary else skin.textSecondary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}
