/*
 * Decides, when run, whether a text-to-speech session should start speaking its remaining chunks.
 * It acts only for the model's current session and current generation, and only while that session
 * has not started. When initialisation succeeded (status 0, TextToSpeech.SUCCESS) and an engine is
 * present, it launches the speaking task on the model's scope. Otherwise it hands the same chunks
 * to continueSpeaking.
 */
package unnamed

import android.speech.tts.TextToSpeech
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SpeakRunnable (
    val model: SpeechModel,
    val session: SpeechSession,
    val generation: Long,
    val initStatus: Int,
    val targetModel: SpeechModel,
    val chunks: ArrayList<Any?>,
    val chunkIndex: Int,
    val listener: SpeechListener,
): Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        val model = this.model
        val session = this.session
        // Only act if this session and request are still the current ones.
        if (model.currentSession === session) {
            if (generation == model.currentGeneration && !session.started) {
                val engine = session.engine as TextToSpeech?
                if (initStatus == 0 && engine != null) {
                    // Set before launching, so a later run for the same session skips this branch.
                    session.started = true
                    model.scope.launch(
                        block = SpeakTask(
                            model, engine, session, generation, listener, targetModel, chunks, chunkIndex, null
                        ) as suspend CoroutineScope.() -> Unit
                    )
                    return
                }
                SpeechModel.continueSpeaking(targetModel, session, generation, chunks, chunkIndex, listener)
            }
        }
    }
}
