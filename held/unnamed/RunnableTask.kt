/*
 * Runs one of two deferred jobs, chosen by which constructor built the object and recorded in
 * kind. The speech job applies only if its scheduleId still matches the synthesizer's generation
 * and the host still holds the same settings object and codec; it then marks the host for three
 * seconds past timestamp. The audio job runs an AudioRequestScope block synchronously on the
 * calling thread.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

class RunnableTask : Runnable {
    /**
     * Set to 0 by the VoiceSynthesizer constructor and 1 by the AudioRequest one; run treats any
     * value other than 0 like 1.
     */
    val kind: Byte

    val owner: Any?
    val payload: Any?

    val scheduleId: Long
    val timestamp: Long

    constructor(
        导航模块: VoiceSynthesizer,
        scheduleId: Long,
        frame: ChunkUpdate,
        timestamp: Long,
    ) {
        kind = 0
        owner = 导航模块
        this.scheduleId = scheduleId
        payload = frame
        this.timestamp = timestamp
    }

    constructor(
        runnable: AudioRequest,
        keyWord: String,
        scheduleId: Long,
        timestamp: Long,
    ) {
        kind = 1
        owner = runnable
        payload = keyWord
        this.scheduleId = scheduleId
        this.timestamp = timestamp
    }

    override fun run() {
        when (kind.toInt()) {
            0 -> {
                val o = owner as VoiceSynthesizer
                val p = payload as ChunkUpdate

                // only proceed if we are still the latest scheduled job
                if (o.generation.get() != scheduleId) return

                val codecState = p.host as OfflineRadioHost
                val current = codecState.activeSettings
                // Compared by identity below, so a new settings object with equal content still
                // drops the job.
                val expected = p.settings as SpeechSettings
                // drop if the settings changed meanwhile
                if (current !== expected ||
                        codecState.activeCodec != (p.entry as CodecEntry).codec
                ) return

                val id = expected.id

                // A timestamp of 10_000 gives a mark lasting until 13_000, keyed by the settings
                // id.
                codecState.markUntil(timestamp + 3_000L, id)
            }
            else -> {
                val runnable = owner as AudioRequest
                val keyWord = payload as String

                // runBlocking blocks this thread until the block finishes, and runCatching catches
                // and discards anything it throws.
                runCatching {
                    @Suppress("UNCHECKED_CAST")
                    runBlocking(
                        block = AudioRequestScope(runnable, keyWord, scheduleId, timestamp, null)
                                as suspend CoroutineScope.() -> Any?,
                    )
                }
            }
        }
    }
}
