package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.MediaItem
import kotlinx.coroutines.delay
import unnamed.MainViewModel as PlayerViewModel

/**
 * The "Now Playing" entry's screen: the playing track's title, artist and position, the current
 * line of its stored lyrics, its actions (or an episode's, with its transcript), the pages it
 * opens, and the queue, where a tap plays that entry. It stands where the held bodies
 * (NowPlayingContent, NowPlayingSheetContent) would go once their helpers are in the build.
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
    // nowplay: an episode playing brings its controls (the held body's PodcastControls); its transcript shows on request.
    val episodes: EpisodePlayerViewModel = viewModel()
    val podcast by episodes.controls.collectAsState()
    var showTranscript by remember { mutableStateOf(false) }
    val episode by episodes.playingEpisode.collectAsState()
    // Opened, or on to another episode while open: the transcript is read (again after a failure).
    LaunchedEffect(showTranscript, episode?.key) { if (showTranscript) podcast?.onTranscriptOpened?.invoke() }
    val message by viewModel.message.collectAsState()
    Column(Modifier.fillMaxSize().padding(18.dp, 10.dp).clip(RoundedCornerShape(20.dp)).background(skin.panel).padding(16.dp)) {
        Text("\u2039 Now Playing", Modifier.clickable { viewModel.restoreSource() }, skin.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        if (now.trackId != null || now.title.isNotBlank()) {
            Text(now.title, Modifier.padding(top = 12.dp), skin.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(now.artist, color = skin.textSecondary, fontSize = 15.sp, maxLines = 1)
            Text("${clock(position)} / ${clock(now.durationMs)}", color = skin.progress, fontSize = 13.sp)
            val controls = podcast
            if (controls != null && showTranscript) Transcript(controls, position, skin)
            else {
                val line = if (lines.isEmpty()) "No lyrics yet" else lines[findLastIndexAtOrBefore(lines, position)].text
                Text(line, Modifier.padding(vertical = 8.dp), skin.textPrimary, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        message?.let { Text(it, Modifier.padding(vertical = 4.dp), skin.textSecondary, fontSize = 14.sp) }
        val controls = podcast
        if (controls != null) {
            // An episode: MenuActionReference kinds 6 and 7 (play, pause), 4 and 5 (15 s back, 30 s on) and 1 (speed).
            Actions(skin,
                (if (now.isPlaying) "Pause" else "Play") to { if (now.isPlaying) episodes.onPause() else episodes.onPlay() },
                "Previous" to controls.onPreviousEpisode, "Next" to controls.onNextEpisode,
                "Back 15 s" to controls.onSkipBack, "Forward 30 s" to controls.onSkipForward,
                "Playback speed ${speedLabel(controls.speed)}" to controls.onSpeed,
                "Transcript" to { showTranscript = !showTranscript },
                when (val download = controls.download) {
                    is DownloadProgress -> "Downloading episode ${(download.fraction * 100f).toInt()}%"
                    DownloadQueued -> "Episode queued"
                    DownloadDone -> "Episode saved"
                    null -> "Download episode"
                } to controls.onDownload,
            )
        } else {
            // A song: kinds 10 (play, pause), 13 and 12 (previous, next, Auto-DJ's own while it mixes), 14 (favourite) and
            // 15 (Auto DJ); the stems and Unplugged modes, and Unplugged's models (kind 18) while they are missing.
            val autoDj by viewModel.autoDjOn.collectAsState()
            val favorites by viewModel.settingsRepository.favoriteIdsFlow.collectAsState(emptySet())
            val unplugged by remember(viewModel) { viewModel.unpluggedInstalled }.collectAsState(true)
            // Unplugged is on while its rendering is made or plays; off, the track plays on.
            val unpluggedOn = viewModel.radioBreakPlayer.publicState.collectAsState().value.let { it is Rendering || it is UnpluggedPlaying }
            Actions(skin,
                (if (now.isPlaying) "Pause" else "Play") to viewModel::onPlayPause,
                "Previous" to viewModel::onPrevious, "Next" to viewModel::onNext,
                (if (now.trackId in favorites) "Favourite: On" else "Favourite: Off") to viewModel::onToggleFavorite,
                (if (autoDj) "Auto DJ: On" else "Auto DJ: Off") to viewModel::onAutoDjToggle,
                "Stems" to { viewModel.onStemsToggle(true) }, "Full track" to { viewModel.onStemsToggle(false) },
                (if (unpluggedOn) "Unplugged: On" else "Unplugged: Off") to { viewModel.onUnpluggedEnsemble(if (unpluggedOn) -1 else 0) },
                *(if (unplugged) emptyArray() else arrayOf("Download Unplugged" to viewModel::onUnpluggedDownload)),
            )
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
        // The pages the held code opens from here: Co (its now-playing screen's "Co."), and the library's lists
        // (MenuActionReference kinds 2, 11, 9, 20, and 21 for the menu).
        Actions(skin,
            "Co." to viewModel::openCo,
            "Playlists" to { viewModel.open(MenuDestination("Playlists")) }, "Artists" to { viewModel.open(MenuDestination("Artists")) },
            "Albums" to { viewModel.open(MenuDestination("Albums")) }, "Genres" to { viewModel.open(MenuDestination("Genres")) },
            "Menu" to { viewModel.open(null) },
        )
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

/** A row of tappable labels, wrapping to the next line where the panel ends. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Actions(skin: IpodSkin, vararg actions: Pair<String, () -> Unit>) {
    FlowRow(Modifier.padding(top = 4.dp), Arrangement.spacedBy(14.dp), Arrangement.spacedBy(4.dp)) {
        for ((label, action) in actions) Text(label, Modifier.clickable(onClick = action), skin.progress, fontSize = 15.sp)
    }
}

/** The episode's transcript: with time tags, the line at [position]; else the text; until then, its status. */
@Composable
private fun Transcript(controls: PodcastControls, position: Long, skin: IpodSkin) {
    val lrc = controls.transcriptLrc
    val lines = remember(lrc) { lrc?.let(::parseLyrics).orEmpty() }
    val text = when {
        lines.isNotEmpty() -> lines[findLastIndexAtOrBefore(lines, position)].text
        controls.transcriptPlain != null -> controls.transcriptPlain
        else -> controls.transcriptStatus
    }
    Text(text, Modifier.padding(vertical = 8.dp).heightIn(max = 240.dp).verticalScroll(rememberScrollState()), skin.textPrimary, fontSize = 16.sp)
}

/** A speed as the held body's label shows it: 1.0 is "1×", 1.5 "1.5×" (ComposeUtils.formatSpeedLabel). */
private fun speedLabel(f: Float): String =
    if (f == f.toInt().toFloat()) "${f.toInt()}\u00d7" else String.format(java.util.Locale.ROOT, "%.1f", f).trimEnd('0') + "\u00d7"

/** m:ss of a time in ms; 61_234 gives "1:01". */
private fun clock(ms: Long): String {
    val s = ms.coerceAtLeast(0L) / 1000L
    return "%d:%02d".format(s / 60L, s % 60L)
}
