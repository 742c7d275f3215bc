/*
 * Bundles the progress state, model and download data with their click callbacks.
 */
package unnamed

data class UnplugControls(
    val state: ProgressStyle,
    val models: ModelList?,
    val onToggle: () -> Unit,
    val onDownloadModels: () -> Unit,
    val download: DownloadState?,
    val onDownload: () -> Unit,
)
