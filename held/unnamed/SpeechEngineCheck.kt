package unnamed

import android.speech.tts.TextToSpeech

/**
 * Runs the owner's check of the speech engine and posts the result, false on
 * failure, to the owner's handler.
 */
class SpeechEngineCheck(
    private val owner: OfflineRadioHost,
    private val engine: TextToSpeech?,
    private val listener: ResourceSource,
    private val timestamp: Long,
    private val settings: SpeechSettings,
    private val target: OfflineRadioHost,
    private val items: ArrayList<Any?>,
    private val index: Int
) {
    fun run() {
        // Any exception from selectVoice counts as not ready, so the runnable is still posted.
        val ready = runCatching { owner.selectVoice(engine) }.getOrDefault(false)
        // The result is handled on the handler's thread, not the one running this check.
        owner.handler.post(SpeechCheckRunnable(owner, listener, timestamp, ready, engine, settings, target, items, index))
    }
}
