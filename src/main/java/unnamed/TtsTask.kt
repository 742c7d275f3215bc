/*
 * Runs one reaction to an offline speech callback as a Runnable, with the kind byte choosing which
 * reaction. Each branch first splits utterance with OfflineRadioHost.splitVariant into a session
 * and an optional number, and returns without effect when that gives null. Kinds 0 and 3 finish
 * the session, passing true and false. Kind 1 and any other kind fail it with the same message.
 * Kind 2 starts playback.
 */
package unnamed

internal class TtsTask(
    private val kind: Byte,
    private val engine: OfflineRadioHost,
    private val utterance: String,
) : Runnable {
    override fun run() {
        when (kind.toInt()) {
            0 -> {
                val spec = OfflineRadioHost.splitVariant(utterance) ?: return
                val session = spec.first
                val line = spec.second
                // Ignore signals for lines before the previous one
                if (line != null && line < engine.lineIndex - 1) return
                engine.finishSession(session, true)
            }
            1 -> {
                val spec = OfflineRadioHost.splitVariant(utterance) ?: return
                val session = spec.first
                engine.failSession(session, "That Android voice could not speak offline")
            }
            2 -> {
                val spec = OfflineRadioHost.splitVariant(utterance) ?: return
                val session = spec.first
                val start = spec.second
                // A callback whose session id differs from the current session is dropped, so
                // playback starts only for the live session.
                val pending = engine.currentSession?.takeIf { it.id == session } ?: return
                // When a start number is present, the transcript is updated before playback
                // begins.
                if (start != null) engine.updateTranscript(pending, start)
                engine.beginPlayback(null, session)
            }
            3 -> {
                val spec = OfflineRadioHost.splitVariant(utterance) ?: return
                val session = spec.first
                engine.finishSession(session, false)
            }
            else -> {
                val spec = OfflineRadioHost.splitVariant(utterance) ?: return
                val session = spec.first
                engine.failSession(session, "That Android voice could not speak offline")
            }
        }
    }
}
