package unnamed

/**
 * Grouped podcast-mode controls.
 */
data class PodcastControls(
    val download: DownloadState?,
    val onDownload: () -> Unit,
    val speed: Float,
    val onSpeed: () -> Unit,
    val transcriptLrc: String?,
    val transcriptPlain: String?,
    val transcriptStatus: String,
    val onTranscriptOpened: () -> Unit,
    val onSkipBack: () -> Unit,
    val onSkipForward: () -> Unit,
    val onNextEpisode: () -> Unit,
    val onPreviousEpisode: () -> Unit,
)
