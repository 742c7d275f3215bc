/*
 * Runs one of four deferred actions chosen by kind. Kinds 0 to 2 act only while the synthesizer's
 * generation counter still equals the captured token, so a task queued before that counter changed
 * does nothing. Kind 0 finishes the host's session, and kinds 1 and 2 pass an error message to the
 * request. Kind 3, set by the Bridge constructor, sends an event carrying the payload and token
 * through the player's analytics.
 */
package unnamed

class PiperTask : Runnable {
    val kind: Byte
    val target: Any
    val payload: Any?
    val token: Long

    /**
     * Fixes kind at 3, so run takes the else branch and casts target to Bridge.
     */
    constructor(target: Bridge, payload: Any?, token: Long) {
        this.kind = 3
        this.target = target
        this.payload = payload
        this.token = token
    }

    constructor(target: VoiceSynthesizer, token: Long, payload: SpeechRequest, kind: Byte) {
        this.kind = kind
        this.target = target
        this.payload = payload
        this.token = token
    }

    override fun run() {
        when (kind) {
            // Finishes the session with true only when the host's current session is this pending
            // speech and its engine matches the codec entry's engine; otherwise the task does
            // nothing.
            0.toByte() -> when {
                (target as VoiceSynthesizer).generation.get() == token -> {
                    (payload as SpeechRequest).let { request ->
                        (request.primary as OfflineRadioHost).let { host ->
                            if (host.currentSession === (request.secondary as PendingSpeech) &&
                                host.currentEngine == (request.tertiary as CodecEntry).engine) {
                                host.finishSession(
                                    (request.secondary as PendingSpeech).id,
                                    true
                                )
                            }
                        }
                    }
                }
            }
            1.toByte() -> when {
                (target as VoiceSynthesizer).generation.get() == token ->
                    (payload as SpeechRequest).dispatchName("Piper is unavailable on this device")
            }
            2.toByte() -> when {
                (target as VoiceSynthesizer).generation.get() == token ->
                    (payload as SpeechRequest).dispatchName("Not enough memory for Piper")
            }
            else -> (target as Bridge).let { bridge ->
                val listener = bridge.listener
                val tag = Tags.TAG
                val session = listener.player
                val analytics = session.analytics
                val msg = analytics.readingEventTime()
                analytics.dispatch(msg, 26, Message2(msg, payload, token))
                // The extra listener event fires only when the payload is the very object the
                // session holds as its video output.
                if (session.videoOutput === payload) {
                    session.listeners.sendEvent(26, ListenerCall(15))
                }
            }
        }
    }
}
