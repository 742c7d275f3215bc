package unnamed

import android.content.Context
import com.garmetix.plugin.api.HostService

/** The "link-import" MediaDownloads host service's factory: each plugin gets a MediaDownloader limited to its media hosts. */
class MediaDownloadsImpl(
    private val context: Context,
    private val downloader: YtDlpDownloader,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : (PluginManifest) -> HostService {
    override fun invoke(plugin: PluginManifest): HostService = MediaDownloader(context, downloader, plugin)
}
