/*
 * Records one voice note. start opens the microphone and either reports failure at once or
 * launches record on the owner's IO dispatcher. record copies device packets into an Ogg writer,
 * keeps one level per packet for the waveform, and asks the owner to stop after five minutes. The
 * outcome is completed with the note, or with null when the microphone or the recording fails.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VoiceRecorder(
    val owner: TalkieSession,
    val outcome: CompletableDeferred<VoiceNote?>,
    val outputDir: File,
) {
    fun start() {
        if (!owner.voice.device.open(32_000)) {
            Logger.log('W', "voice message: the microphone would not open", null)
            // Before completing with null, the failure path clears the recording flag and resets
            // the voice message state.
            owner.setAction(MicFailure.unavailable)
            owner.voice.device.recording = false
            owner.mutableVoiceMessage.value = RecorderState()
            outcome.complete(null)
        } else {
            owner.scope.launch(owner.ioDispatcher) { record() }
        }
    }

    private fun record() {
        val state = owner.mutableVoiceMessage
        val clock = owner.clock

        // Any exception, including the closed-writer check, is logged and turns into a null
        // outcome.
        val note = runCatching {
            outputDir.mkdirs()

            val file = File(outputDir, "note-${System.nanoTime()}.ogg")

            val writer = OggWriter(file)
            val peaks = ArrayList<Float>(1500)
            val levels = FloatArray(2)
            val buffer = ByteArray(512)
            val started = clock()
            writer.use {
                while (true) {
                    val read = owner.voice.device.read(buffer)
                    // Only -1 ends the loop; a zero-length read skips writing but still reaches
                    // the time check.
                    if (read == -1) break
                    if (read > 0) {
                        val pending = writer.pending
                        if (writer.closed) throw IllegalStateException("closed")
                        pending.add(buffer.copyOf(read))
                        // Each packet advances the granule position by 960 samples (20 ms at 48 kHz).
                        writer.granule += 960L
                        // Pages are flushed every 50 buffered packets, about one second at 20 ms
                        // per packet.
                        if (pending.size >= 50) writer.flushPages(false)
                        owner.voice.device.levels(levels)
                        peaks += levels[0]
                    }

                    // Stop on its own after five minutes.
                    if (clock() - started > 300_000 && !state.value.stopRequested) {
                        // Setting stopRequested keeps later passes from launching the stop again,
                        // and reading goes on until the device returns -1.
                        state.update { it.copy(stopRequested = true) }
                        owner.scope.launch(owner.micDispatcher) {
                            owner.stopRecordingLocked(completeUserStop = false)
                        }
                    }
                }
            }

            VoiceNote(
                file = file,
                durationMs = (writer.granule - 312L).coerceAtLeast(0L) * 1000L / 48000L,
                samples = MediaUtils.computeWaveform(peaks),
            )
        }.onFailure { Logger.log('W', "voice message: recording failed", it) }

        outcome.complete(note.getOrNull())
    }
}
