package unnamed

/** Work queued on a worker thread; kind 23 releases VoiceSynthesizer's speech track after a cancel. */
class QueuedTask(private val kind: Byte, private val target: Any) : Runnable {
    override fun run() {
        val synth = target as VoiceSynthesizer
        synchronized(synth.voiceLock) {
            synth.audioTrack?.release()
            synth.audioTrack = null
        }
    }
}
