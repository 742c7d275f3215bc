package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.MediaItem
import kotlinx.coroutines.delay
import unnamed.MainViewModel as PlayerViewModel

/**
 * The "Now Playing" entry's screen: the playing track's title, artist and position, the current
 * line of its stored lyrics, and the queue, where a tap plays that entry. It stands where the held
 * bodies (NowPlayingContent, NowPlayingSheetContent) would go once their helpers are in the build.
 */
@Composable
internal fun NowPlayingScreen(viewModel: PlayerViewModel, skin: IpodSkin) {
    val now by viewModel.playbackPreferences.nowPlayingFlow.collectAsState()
    var position by remember { mutableLongStateOf(0L) }
    var queue by remember { mutableStateOf(emptyList<MediaItem>()) }
    var index by remember { mutableIntStateOf(-1) }
    // The player reports position only when asked: read it, and the queue, a few times a second.
    LaunchedEffect(viewModel) {
        while (true) {
            position = viewModel.position()
            queue = viewModel.queue()
            index = viewModel.queueIndex()
            delay(250L)
        }
    }
    val lines by produceState(emptyList<Line>(), now.trackId) { value = viewModel.lyricLines(now.trackId) }
    Column(Modifier.fillMaxSize().padding(18.dp, 10.dp).clip(RoundedCornerShape(20.dp)).background(skin.panel).padding(16.dp)) {
        Text("\u2039 Now Playing", Modifier.clickable { viewModel.open(null) }, skin.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        if (now.trackId != null || now.title.isNotBlank()) {
            Text(now.title, Modifier.padding(top = 12.dp), skin.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(now.artist, color = skin.textSecondary, fontSize = 15.sp, maxLines = 1)
            Text("${clock(position)} / ${clock(now.durationMs)}", color = skin.progress, fontSize = 13.sp)
            val line = if (lines.isEmpty()) "No lyrics yet" else lines[findLastIndexAtOrBefore(lines, position)].text
            Text(line, Modifier.padding(vertical = 8.dp), skin.textPrimary, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The playing track's modes, as the service's custom commands (the held body's Auto DJ, stems and Unplugged buttons).
        val autoDj by viewModel.autoDjOn.collectAsState()
        Row(Modifier.padding(top = 4.dp), Arrangement.spacedBy(14.dp)) {
            Text(if (autoDj) "Auto DJ: On" else "Auto DJ: Off", Modifier.clickable { viewModel.onAutoDjToggle() }, skin.progress, fontSize = 15.sp)
            Text("Stems", Modifier.clickable { viewModel.onStemsToggle(true) }, skin.progress, fontSize = 15.sp)
            Text("Full track", Modifier.clickable { viewModel.onStemsToggle(false) }, skin.progress, fontSize = 15.sp)
            Text("Unplugged", Modifier.clickable { viewModel.onUnpluggedEnsemble(0) }, skin.progress, fontSize = 15.sp)
        }
        // ytdl: a YouTube song's "song to your music" download (the held body's download status), as AudioDownloader reports it.
        if (now.contentHash?.startsWith("yt:") == true) {
            val saves by viewModel.youTubeRadio.downloadStates().collectAsState()
            val label = when (val save = saves[now.contentHash!!.removePrefix("yt:")]) {
                is SaveProgress -> "Saving song to your music…" + (save.fraction?.let { " ${(it * 100).toInt()}%" } ?: "")
                is Saved -> "Saved to your music"
                is Failed2 -> "Couldn't save: ${save.reason}"
                else -> "Save song to your music"
            }
            Text(label, Modifier.padding(top = 8.dp).clickable { viewModel.saveYouTubeSong() }, skin.progress, fontSize = 15.sp)
        }
        Text("\u2039 Queue", Modifier.padding(top = 8.dp), skin.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        if (queue.isEmpty()) Text("No items found", color = skin.textSecondary)
        LazyColumn(Modifier.fillMaxWidth()) {
            itemsIndexed(queue) { i, item ->
                Text(
                    item.mediaMetadata.title?.toString() ?: item.mediaId,
                    Modifier.fillMaxWidth().clickable { viewModel.playQueueEntry(i) }.padding(vertical = 8.dp),
                    if (i == index) skin.progress else skin.textPrimary, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** m:ss of a time in ms; 61_234 gives "1:01". */
private fun clock(ms: Long): String {
    val s = ms.coerceAtLeast(0L) / 1000L
    return "%d:%02d".format(s / 60L, s % 60L)
}
