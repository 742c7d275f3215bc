/*
 * Runs one of two setup jobs, chosen by the mode byte that each public constructor fixes. Mode 0
 * opens the microphone for a walkie-talkie peer, updates the session state and launches a
 * follow-up session step. Mode 1 picks a video stream height for a video id.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class StreamSetupCoroutine private constructor(
  private val mode: Byte,
  private val owner: Any,
  private val argument: Any,
  private val maxHeight: Int,
) {
  constructor(talkie: TalkieSession, maxHeight: Int, peer: Peer) :
      this(0, talkie, peer, maxHeight)

  constructor(resolver: YouTubeResolver, maxHeight: Int, videoId: String) :
      this(1, resolver, videoId, maxHeight)

  /**
   * Mode 0 returns Unit. Every other mode returns a PictureResult or null.
   */
  fun run(): Any? =
    when (mode.toInt()) {
      0 -> runTalkie()
      else -> runResolver()
    }

  private fun runTalkie() {
    val talkie = owner as TalkieSession
    val peer = argument as Peer
    // Sample rate for the microphone
    val realtime = if (peer.realtime) 24000
        else 16000

    // If the microphone fails to open, the action is set and step 1 is launched before the session
    // is reset.
    if (!talkie.voice.recorder.open(realtime)) {
        DebugLog.log('W', "walkie-talkie: the microphone would not open", null)

        talkie.setAction(MicFailure.DEVICE_UNAVAILABLE)
        talkie.scope.launch {
          SessionStepCoroutine(talkie, maxHeight, 1)
              .run()
        }
        talkie.reset()
        return
    }

    // A stop that arrives while the microphone opens closes it again. Step 2 is launched in both
    // branches.
    if (talkie.stopping) {
        talkie.voice.recorder.close()
    } else {
        talkie.mutableState.update({
            it.copy(
              talking = RecordMode.On,
              since = talkie.clock(),
            )
        })
    }

    talkie.scope.launch(talkie.ioDispatcher) {
      SessionStepCoroutine(talkie, maxHeight, 2)
          .run()
    }
  }

  private fun runResolver(): PictureResult? {
    val resolver = owner as YouTubeResolver
    val videoId = argument as String

    val info = resolver.videoInfoProvider.fetchVideoInfo(videoId)
    val formats = info.videoFormats

    // Tallest format within the limit, else the smallest one offered
    val chosen = formats.filter({ it.height <= maxHeight }).maxByOrNull({ it.height })
      ?: formats.minByOrNull({ it.height })
    // Null is only possible here when formats is empty.
    if (chosen == null) {
        WarnLog.warn("no video YouTube will send")
        return null
    }

    Log.i("DylaYouTube", "$videoId: picture itag ${chosen.itag} (${chosen.height}p)")

    // Without an expiry in the URL, and with no expiresInSeconds, this is now plus 3,600,000 ms.
    val expiry = StreamFormatUtils.parseExpireTime(chosen.url)
      ?: ((info.expiresInSeconds ?: 3600L) * 1000L + System.currentTimeMillis())

    // These heights are ascending with duplicates removed, so [720, 360, 720] becomes [360, 720].
    val heights =
      formats.map({ it.height })
        .distinct()
        .sorted()

    return PictureResult(videoId, chosen.itag, chosen.url, chosen.height, expiry, heights)
  }
}
