/*
 * Dispatches on ordinal to build or act on parts of the playback service. 0 and 1 build audio
 * players bound to the Handler passed in. 2 sets the engine's duck gain from a Float. Any other
 * ordinal takes a video id and launches a fetch in serviceScope, but only when the "on" preference
 * is true. Each branch casts its argument to the type it needs, so a wrong argument type throws
 * ClassCastException.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import com.garmetix.playback.DylaPlaybackService
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class PlaybackServiceLambda(
    val service: DylaPlaybackService,
    val ordinal: Byte
) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        return when (ordinal.toInt()) {
            0 -> AudioRequest(
                engine = service.engine,
                streams = service.sharedResources,
                library = service.podcastLibrary,
                mainHandler = it as Handler,
            )
            1 -> YouTubeAudioPlayer(
                service.engine,
                SharedResourceCache(
                    AudioFileCache(File(service.cacheDir, "youtube-audio"), 512L shl 20),
                    OkHttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build(),
                    CoroutineScope(SupervisorJob() + Dispatchers.IO),
                    UnmeteredNetworkCheck(service.getSystemService(ConnectivityManager::class.java), 0.toByte()),
                ),
                service.youtube,
                it as Handler,
            )
            2 -> service.engine.setDuckGain(it as Float)
            else -> {
                val videoId = it as String
                service.getSharedPreferences("dyla_youtube_video", Context.MODE_PRIVATE).let { prefs ->
                    if (prefs.getBoolean("on", false)) {
                        val height = prefs.getInt("height", 480)
                        service.serviceScope.launch { YoutubeFetchCoroutine(service, videoId, height).run() }
                    }
                }
                Unit
            }
        }
    }
}
