/*
 * Builds suspend lambdas that turn stored download or transfer state into a DownloadUi or a
 * FileDownloadState. Each factory captures a key, target, model or downloader. The returned lambda
 * reads it together with the maps or list it is given, so it can be run again on each new set of
 * inputs.
 */
package unnamed

// Maps the stored state of one download, or a pending request for it, to its UI state.
fun downloadUiFor(key: String): suspend (Map<String, DownloadState>, Long?) -> DownloadUi =
    { states, requestedAt ->
        when (val state = states[key]) {
            is ProgressState -> DownloadUi.Progress(state.progress)
            is QueuedState -> DownloadUi.Queued
            is FailedState -> DownloadUi.Failed(state.error)
            // With no stored state, a non-null requestedAt gives Queued. For example, (emptyMap,
            // 1000L) gives Queued and (emptyMap, null) gives Idle.
            null -> if (requestedAt == null) DownloadUi.Idle else DownloadUi.Queued
        }
    }

// Applies the text only while the transcripts tab is shown.
fun applyTranscriptQuery(model: BrowseViewModel): suspend (BrowseState, String) -> BrowseState =
    { state, query ->
        if (model.tab == BrowseTab.Transcripts) state.copy(transcriptQuery = query) else state
    }

/**
 * Looks up both maps by target.id. A request whose queued flag is set turns Failed and Idle into
 * Queued.
 */
fun transferUiFor(target: DownloadTarget): suspend (Map<String, TransferState>, Map<String, TransferRequest>) -> DownloadUi =
    { states, requests ->
        when (val state = states[target.id]) {
            is TransferRunning -> DownloadUi.Progress(state.progress)
            // TransferStarting is matched as a single object rather than by type, and it shows as
            // progress with no value.
            TransferStarting -> DownloadUi.Progress(null)
            is TransferFailed -> {
                val request = requests[target.id]
                // A failed transfer that is queued again shows as queued.
                if (request == null || !request.queued) DownloadUi.Failed(state.error) else DownloadUi.Queued
            }
            else -> {
                val request = requests[target.id]
                // Any other state, including no entry at all, shows as Idle unless a queued
                // request exists for the same id.
                if (request == null || !request.queued) DownloadUi.Idle else DownloadUi.Queued
            }
        }
    }

/**
 * The first lambda argument is ignored. A byte total of 0 gives None, and any other total is
 * combined with the last TransferInfo.
 */
fun modelFilesStatus(downloader: ModelDownloader, files: List<*>): suspend (Long, List<TransferInfo>) -> FileDownloadState =
    { _, infos ->
        val total = downloader.sizes.totalBytes(files)
        if (total != 0L) {
            // Only the latest transfer counts.
            val info = infos.lastOrNull()
            if (info == null) {
                FileDownloadState.Ready(total)
            } else {
                when (info.state) {
                    TransferStatus.RUNNING -> FileDownloadState.Running(info.progress.longOr(0L, "done"), info.progress.longOr(total, "total"))
                    // Enqueued and blocked transfers show as Running with 0 of 0 bytes, not as
                    // Ready.
                    TransferStatus.ENQUEUED, TransferStatus.BLOCKED -> FileDownloadState.Running(0L, 0L)
                    // A failure keeps the total and uses the output's "error" string, or the fixed
                    // text when that string is null.
                    TransferStatus.FAILED -> FileDownloadState.Failed(total, info.output.stringOf("error") ?: "Download failed")
                    else -> FileDownloadState.Ready(total)
                }
            }
        } else {
            FileDownloadState.None
        }
    }

/**
 * Uses the same mapping as modelFilesStatus, but reads sizes from a PackDownloader.
 */
fun packFilesStatus(downloader: PackDownloader, files: List<*>): suspend (Long, List<TransferInfo>) -> FileDownloadState =
    { _, infos ->
        val total = downloader.sizes.totalBytes(files)
        if (total != 0L) {
            // Only the latest transfer counts.
            val info = infos.lastOrNull()
            if (info == null) {
                FileDownloadState.Ready(total)
            } else {
                when (info.state) {
                    TransferStatus.RUNNING -> FileDownloadState.Running(info.progress.longOr(0L, "done"), info.progress.longOr(total, "total"))
                    TransferStatus.ENQUEUED, TransferStatus.BLOCKED -> FileDownloadState.Running(0L, 0L)
                    TransferStatus.FAILED -> FileDownloadState.Failed(total, info.output.stringOf("error") ?: "Download failed")
                    else -> FileDownloadState.Ready(total)
                }
            }
        } else {
            FileDownloadState.None
        }
    }
