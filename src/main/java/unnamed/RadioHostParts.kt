package unnamed

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.os.SystemClock
import java.util.concurrent.atomic.AtomicLong

// The offline radio host's state and the small tasks it posts to its handler and executors.

/** How the host talks between tracks. */
enum class RadioStyle { Off, Lively }

/** What the radio host shows: its style, status line, readiness and the voices on offer. */
data class PlayerUiState(
    val style: RadioStyle,
    val status: String,
    val active: Boolean,
    val busy: Boolean,
    val connecting: Boolean,
    val live: Boolean,
    val voices: List<VoiceOption>,
    val activeEngine: String?,
    val engine: String?,
    val newsEngine: String?,
) {
    companion object {
        /** Java's copy: each set bit of [mask] keeps that field (in declaration order) from [s]. */
        @JvmStatic
        fun copy(
            s: PlayerUiState, style: RadioStyle?, status: String?, active: Boolean, busy: Boolean, connecting: Boolean,
            live: Boolean, voices: List<VoiceOption>?, activeEngine: String?, engine: String?, newsEngine: String?, mask: Int,
        ): PlayerUiState = PlayerUiState(
            if (mask and 1 != 0) s.style else style!!,
            if (mask and 2 != 0) s.status else status!!,
            if (mask and 4 != 0) s.active else active,
            if (mask and 8 != 0) s.busy else busy,
            if (mask and 16 != 0) s.connecting else connecting,
            if (mask and 32 != 0) s.live else live,
            if (mask and 64 != 0) s.voices else voices!!,
            if (mask and 128 != 0) s.activeEngine else activeEngine,
            if (mask and 256 != 0) s.engine else engine,
            if (mask and 512 != 0) s.newsEngine else newsEngine,
        )
    }
}

/** The transcript card: the script's lines, the one being spoken and LRC-style timings. */
data class VoiceSelection(
    val active: Boolean = false,
    val defaultSpeaker: String? = null,
    val speaker: String? = null,
    val title: String? = null,
    val lines: List<String> = emptyList(),
    val index: Int = 0,
    val subtitles: String = "",
)

/** An installed Android TTS service. */
data class VoiceOption(val id: String, val label: String)

/** A picture shown from a break's segment on. */
data class BreakVisual(val label: String?, val segment: Int)

/** One thing the host is asked to say. */
class PendingSpeech(
    val id: String,
    val number: Long,
    val text: String,
    val isUserRequested: Boolean,
    val isLively: Boolean,
) {
    var lines: List<SpokenLine> = emptyList()
    var visuals: List<BreakVisual> = emptyList()
    var title: String? = null
    var hasStarted = false
        private set
    var usedFallback = false
        private set

    fun markStarted() {
        hasStarted = true
    }

    fun markFallback() {
        usedFallback = true
    }
}

/** The break being prepared: whether the user asked for it and when its audio began. */
class SessionInfo(val id: String, val userRequested: Boolean, val previousBreakAt: Long?) {
    var started = false
    var startedAt: Long? = null

    fun markStarted() {
        started = true
        startedAt = SystemClock.elapsedRealtime()
    }
}

/** An Android TTS service being tried, with its engine and the timeout that moves on. */
class ResourceSource(val option: VoiceOption) {
    var tts: TextToSpeech? = null
    var timeout: Runnable? = null
}

/** A track heartbeat from the player. */
class Song3(val timestamp: Long)

/** A cue the host holds for the next break. */
class RadioCue

/** Lowers the music under the host's voice. */
fun interface Message2 {
    fun setDucked(ducked: Boolean)
}

/** Seconds spoken in the current session. */
class ProgressCounter {
    @Volatile var value = 0
}

/** Orders TTS services by label, using [labels] to compare the labels. */
class KeyComparator(private val labels: Comparator<String>) : Comparator<VoiceOption> {
    override fun compare(a: VoiceOption, b: VoiceOption): Int = labels.compare(a.label, b.label)
}

/** Case-insensitive label order. */
class LabelComparator(private val kind: Int) : Comparator<String> {
    override fun compare(a: String, b: String): Int = String.CASE_INSENSITIVE_ORDER.compare(a, b)
}

/** Runs [block] when posted to the main thread. */
class MainThreadRunnable(private val block: () -> Any?, private val kind: Int) : Runnable {
    override fun run() {
        block()
    }
}

/** Releases a voice engine once it has been idle (10: the host, 5: Kokoro, 11: Piper). */
class IdleTimeout(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            5 -> (target as KokoroEngine).release()
            11 -> (target as VoiceSynthesizer).releaseModels()
            else -> (target as OfflineRadioHost).let { it.runOnMainThread(StateActionRunner(it, 1)) }
        }
    }
}

/** Counts the seconds of speech while a session lasts. */
class ProgressTicker(private val kind: Int, private val host: OfflineRadioHost) : Runnable {
    override fun run() {
        if (host.progressTask !== this) return
        if (host.currentSession == null) {
            host.progressTask = null
            return
        }
        host.progressCounter.value += 1
        host.handler.postDelayed(this, 1_000L)
    }
}

/** Releases the voice models when the system runs low on memory. */
class ConfigChangeCallbacks(private val host: OfflineRadioHost) : ComponentCallbacks2 {
    override fun onTrimMemory(level: Int) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) host.runOnMainThread(StateActionRunner(host, 1))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {}

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() = onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
}

/** First look at the installed voices once the host is up. */
class ReadyPing(private val epoch: Long, private val host: OfflineRadioHost) : Runnable {
    override fun run() {
        if (epoch == host.epoch) host.queryTtsServices()
    }
}

/** An Android TTS utterance's start, end, stop and failure ("session#line"), handed to the host on its thread. */
class HostUtteranceListener(private val host: OfflineRadioHost) : UtteranceProgressListener() {
    override fun onStart(utteranceId: String?) {
        host.handler.post(TtsTask(2, host, utteranceId ?: return))
    }

    override fun onDone(utteranceId: String?) {
        host.handler.post(TtsTask(0, host, utteranceId ?: return))
    }

    override fun onStop(utteranceId: String?, interrupted: Boolean) {
        host.handler.post(TtsTask(3, host, utteranceId ?: return))
    }

    @Deprecated("Deprecated in Java")
    override fun onError(utteranceId: String?) {
        host.handler.post(TtsTask(1, host, utteranceId ?: return))
    }
}

/** Moves the transcript to line [index] of [session]. */
class LineProgressTask(private val host: OfflineRadioHost, private val session: PendingSpeech, private val index: Int) : Runnable {
    override fun run() {
        if (host.currentSession === session) host.updateTranscript(session, index)
    }
}

/** An Android voice started line [index] of [session]: the transcript moves there and playback begins. */
class UtteranceTask(private val host: OfflineRadioHost, private val session: PendingSpeech, private val index: Int, private val kind: Byte) : Runnable {
    override fun run() {
        if (host.currentSession !== session) return
        host.updateTranscript(session, index)
        host.beginPlayback(null, session.id)
    }
}

/** A session's timeout: 0 once speaking (ends it), 1 while the Android voice has not finished. */
class ResultCallback(private val host: OfflineRadioHost, private val session: PendingSpeech, private val kind: Int) : () -> Unit {
    override fun invoke() {
        if (kind == 0) host.finishSession(session.id, session.hasStarted)
        else host.retryOrSpeak(session, "The Android voice took too long")
    }
}

/** A voice engine that did not get ready in time (13: Kokoro, 12: Piper). */
class EngineTimeout(private val host: OfflineRadioHost, private val session: PendingSpeech, private val voice: Any, private val kind: Int) : () -> Unit {
    override fun invoke() {
        val name = if (voice is VoiceQuality) voice.title else (voice as CodecEntry).title
        host.retryOrSpeak(session, "$name speech preparation timed out")
    }
}

/** Runs [timeout] for the session [id] if it is still current (kind 15). */
class HostTimeoutTask(private val host: OfflineRadioHost, private val id: String, private val timeout: () -> Unit, private val kind: Int) : Runnable {
    override fun run() {
        if (host.pendingSpeakTask !== this) return
        host.pendingSpeakTask = null
        if (host.currentSession?.id == id) timeout()
    }
}

/** Stops and shuts down an Android TTS engine off the main thread. */
class ShutdownTtsTask2(private val host: OfflineRadioHost, private val engine: TextToSpeech, private val kind: Int) : Runnable {
    override fun run() {
        runCatching { engine.stop() }
        if (kind == 0 || host.tts !== engine) runCatching { engine.shutdown() }
    }
}

/** Speaks a session with the ready Android voice, line by line ("id#n") when it has lines. */
class SpeakRunnable(private val host: OfflineRadioHost, private val session: PendingSpeech, private val engine: TextToSpeech) : Runnable {
    override fun run() {
        val result = runCatching {
            engine.setSpeechRate(if (session.isLively) 1.04f else 0.94f)
            if (session.lines.size > 1) {
                var queued = TextToSpeech.ERROR
                for ((index, line) in session.lines.withIndex()) {
                    queued = engine.speak(line.spoken, if (index == 0) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD, Bundle(), "${session.id}#$index")
                    if (queued != TextToSpeech.SUCCESS) break
                }
                queued
            } else {
                engine.speak(session.text, TextToSpeech.QUEUE_FLUSH, Bundle(), session.id)
            }
        }.getOrDefault(TextToSpeech.ERROR)
        if (result != TextToSpeech.SUCCESS) host.handler.post { host.retryOrSpeak(session, "The Android voice refused this line") }
    }
}

/** A line for the Kokoro duo: its text, host 0 or 1, and the script segment. */
data class AssignedLine(val text: String, val voice: Int, val segment: Int)

/** How a voice engine reports back to the host on the main thread. */
class ConfigurableHolder(private val host: OfflineRadioHost, private val session: PendingSpeech, private val engine: Any?, private val kind: Int) {
    fun started(durationMs: Long) = host.handler.post { host.beginPlayback(durationMs, session.id) }

    fun finished() = host.handler.post { host.finishSession(session.id, true) }

    fun failed(message: String) = host.handler.post { host.retryOrSpeak(session, message) }
}

/** The line a voice engine has reached. */
class LineProgressCallback(private val host: OfflineRadioHost, private val session: PendingSpeech, private val kind: Int) : (Int) -> Unit {
    override fun invoke(index: Int) {
        host.handler.post(LineProgressTask(host, session, index))
    }
}

/** Loads a voice on its engine's thread (0: Kokoro, 2: Piper); [onLoaded] gets null or why it failed. */
class LoadVoiceTask(private val generation: Long, private val engine: Any, private val voice: Any, private val onLoaded: (String?) -> Unit, private val kind: Int) : Runnable {
    override fun run() {
        val error = if (kind == 0) {
            val kokoro = engine as KokoroEngine
            if (kokoro.generation.get() != generation) return
            runCatching { kokoro.load(voice as VoiceQuality) }.exceptionOrNull()?.let { it.message ?: "${(voice as VoiceQuality).title} could not be prepared" }
        } else {
            val piper = engine as VoiceSynthesizer
            if (piper.generation.get() != generation) return
            runCatching { piper.prepareModels(voice as CodecEntry) }.exceptionOrNull()
                ?.let { (it as? PiperException)?.reason ?: "${(voice as CodecEntry).title} could not be prepared" }
        }
        val handler = if (kind == 0) (engine as KokoroEngine).handler else (engine as VoiceSynthesizer).mainHandler
        handler.post { onLoaded(error) }
    }
}

/** Loads the bundled Kokoro voice [quality] (kind 6) and posts the outcome. */
class KokoroLoadTask(private val engine: KokoroEngine, private val quality: VoiceQuality, private val onLoaded: (String?) -> Unit, private val kind: Int) : Runnable {
    override fun run() {
        val error = runCatching { engine.load(quality) }.exceptionOrNull()?.let { it.message ?: "${quality.title} could not be prepared" }
        engine.handler.post { onLoaded(error) }
    }
}

/** Keeps a ready engine's voice loaded (Kokoro: ReleaseTask 20, Piper: DispatchRunnable 8); host kind 6 ends the keep-alive. */
class DispatchRunnable(private val target: Any, private val voice: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (target) {
            is VoiceSynthesizer -> runCatching { (target as VoiceSynthesizer).prepareModels(voice as CodecEntry) }
            is OfflineRadioHost -> if (target.keepAliveTask === this) target.keepAliveTask = null
        }
    }
}

/** Keeps the bundled Kokoro voice loaded. */
class ReleaseTask(private val engine: KokoroEngine, private val quality: VoiceQuality, private val kind: Int) : Runnable {
    override fun run() {
        runCatching { engine.load(quality) }
    }
}

/** After a Piper voice loaded for a session: speak it, or fall back. */
class BreakCallback(private val host: OfflineRadioHost, private val session: PendingSpeech, private val voice: CodecEntry, private val kind: Int) : (String?) -> Unit {
    override fun invoke(error: String?) {
        if (host.currentSession !== session) return
        if (error == null) {
            host.vitsReady = true
            host.startVitsVoice(session, voice)
        } else {
            host.retryOrSpeak(session, error)
        }
    }
}

/** After a Kokoro voice loaded for a session: speak it, or fall back. */
class VoiceLoaded(private val host: OfflineRadioHost, private val session: PendingSpeech, private val quality: VoiceQuality, private val engineId: String?, private val kind: Int) : (String?) -> Unit {
    override fun invoke(error: String?) {
        if (host.currentSession !== session) return
        if (error == null) {
            host.bundledVoicesReady = true
            host.startBundledVoice(session, quality, engineId)
        } else {
            host.retryOrSpeak(session, error)
        }
    }
}

/** After the bundled voice loaded while preparing: record it, then go on. */
class Callback1(private val epoch: Long, private val host: OfflineRadioHost, private val next: BundledVoiceStart, private val kind: Int) : (String?) -> Unit {
    override fun invoke(error: String?) {
        if (epoch != host.epoch) return
        host.bundledVoicesReady = error == null
        next.invoke()
    }
}

/**
 * The end of preparing: loads the chosen Piper voice when [loadPiper], then shows the host ready,
 * or, with no voice ready, looks for an installed Android voice.
 */
class BundledVoiceStart(private val epoch: Long, private val host: OfflineRadioHost, private val loadPiper: Boolean) : () -> Unit {
    override fun invoke() {
        if (epoch != host.epoch) return
        val piper = CodecEntry.findByName(host.resolveEngine()) ?: CodecEntry.findByName(host.resolveNewsEngine())
        if (loadPiper && piper != null && !host.vitsReady) {
            val engine = host.androidEngine
            engine.currentRequest = piper
            val generation = engine.generation.incrementAndGet()
            engine.executor.execute(
                LoadVoiceTask(generation, engine, piper, { error -> if (epoch == host.epoch) { host.vitsReady = error == null; done(error) } }, 2),
            )
            return
        }
        done(null)
    }

    private fun done(error: String?) {
        val engineId = host.resolveEngine()
        val readyEngine = when {
            host.vitsReady && CodecEntry.findByName(engineId) != null -> engineId
            host.bundledVoicesReady -> engineId?.takeIf { VoiceQuality.findByKey(it) != null } ?: VoiceQuality.Compact7M.key
            host.vitsReady -> CodecEntry.findByName(host.resolveNewsEngine())?.id
            else -> null
        }
        if (readyEngine == null) {
            OfflineRadioHost.setStatusIfCurrent(epoch, host, error ?: "No offline voice is ready")
            host.probeVoices(null)
            return
        }
        host.state.value = host.state.value.copy(activeEngine = readyEngine)
        OfflineRadioHost.setStatusIfCurrent(epoch, host, host.readyMessageFor(readyEngine))
    }
}

/** Preparing took too long (0: voices, 1: news voices). */
class PrepareTimeout(private val epoch: Long, private val host: OfflineRadioHost, private val kind: Byte) : Runnable {
    override fun run() {
        OfflineRadioHost.setStatusIfCurrent(epoch, host, if (kind == 0.toByte()) "Radio voices took too long to prepare" else "News voices took too long to prepare")
    }
}

/** An Android TTS service that did not start in time: try the next one. */
class VoiceProbeTimeout(
    private val host: OfflineRadioHost, private val probe: ResourceSource, private val epoch: Long,
    private val probes: ArrayList<VoiceOption>, private val index: Int, private val request: PendingSpeech?,
) : Runnable {
    override fun run() = OfflineRadioHost.advanceVoiceProbe(host, probe, epoch, probes, index, request)
}

/** An Android TTS service started: keep it if it has a usable English voice, else try the next. */
class VoiceInitListener(
    private val host: OfflineRadioHost, private val probe: ResourceSource, private val epoch: Long, private val owner: OfflineRadioHost,
    private val probes: ArrayList<VoiceOption>, private val index: Int, private val request: PendingSpeech?,
) : TextToSpeech.OnInitListener {
    override fun onInit(status: Int) {
        val engine = probe.tts
        if (status != TextToSpeech.SUCCESS || engine == null) {
            host.handler.post { OfflineRadioHost.advanceVoiceProbe(host, probe, epoch, probes, index, request) }
            return
        }
        host.executor.execute {
            val ready = runCatching { host.selectVoice(engine) }.getOrDefault(false)
            host.handler.post {
                if (host.activeProbe !== probe || epoch != host.epoch) return@post
                if (!ready) {
                    OfflineRadioHost.advanceVoiceProbe(host, probe, epoch, probes, index, request)
                    return@post
                }
                probe.timeout?.let(host.handler::removeCallbacks)
                host.activeProbe = null
                host.pendingSessionId = null
                host.tts = engine
                host.readyEngine = probe.option.id
                host.state.value = host.state.value.copy(
                    status = host.readyMessageFor(probe.option.id), active = true, busy = false, activeEngine = probe.option.id,
                )
                request?.let { if (host.currentSession === it) host.speak(it) }
            }
        }
    }
}

/** Speaks a script's lines with Kokoro (kind 0) or Piper (kind 1), reporting start, lines and end. */
class SpeakLinesTask(
    private val engine: Any, private val request: Long, private val lines: List<Any>, private val voice: Any, private val speed: Float,
    private val listener: ConfigurableHolder, private val onLine: (Int) -> Unit, private val kind: Int,
) : Runnable {
    override fun run() {
        try {
            if (kind == 0) {
                val kokoro = engine as KokoroEngine
                val pieces = lines.map { it as AssignedLine }.mapIndexed { index, line -> Triple(index, line.segment, line) }
                    .filter { it.third.text.isNotBlank() }
                    .map { (index, segment, line) -> Triple(index, segment, kokoro.speak(voice as VoiceQuality, line.text, line.voice, speed, request) ?: return) }
                play(kokoro.generation, KokoroEngine.SAMPLE_RATE, pieces) { kokoro.track = it }
            } else {
                val piper = engine as VoiceSynthesizer
                if (piper.generation.get() != request) return
                if (lines.isEmpty()) throw PiperException("Nothing to speak")
                piper.prepareModels(voice as CodecEntry)
                val pieces = ArrayList<Triple<Int, Int, FloatArray>>()
                lines.map { it as VoicedLine }.forEachIndexed { index, line ->
                    val text = line.text.trim()
                    if (text.isNotEmpty()) {
                        val speaker = if (voice.needsExtraVoices()) line.voiceIndex.coerceIn(0, 2) else 0
                        pieces += Triple(index, line.turn, piper.generateSamples(request, text, speaker, speed.coerceIn(0.8f, 1.2f)) ?: return)
                    }
                }
                if (pieces.isEmpty()) throw PiperException("Piper returned no speech")
                play(piper.generation, piper.sampleRate, pieces) { track -> synchronized(piper.voiceLock) { piper.audioTrack = track } }
            }
        } catch (e: Exception) {
            listener.failed((e as? PiperException)?.reason ?: e.message ?: "Speech playback failed")
        }
    }

    /** Plays the pieces (line, segment, samples) with 110 ms between lines and 180 ms between segments. */
    private fun play(generation: AtomicLong, rate: Int, pieces: List<Triple<Int, Int, FloatArray>>, onTrack: (android.media.AudioTrack?) -> Unit) {
        val silences = IntArray(pieces.size) { i ->
            if (i == pieces.size - 1) 0 else if (pieces[i + 1].second != pieces[i].second) rate * 180 / 1000 else rate * 110 / 1000
        }
        var end = 0L
        val ends = LongArray(pieces.size) { i -> end += pieces[i].third.size + silences[i]; end }
        val timeline = SpeechTimeline(ends, silences, IntArray(pieces.size) { pieces[it].first })
        if (generation.get() != request) return
        listener.started((timeline.totalFrames * 1000L / rate).coerceAtLeast(1000L))
        SpeechPlayer(rate).speak(ArrayList(pieces.map { it.third }), timeline, { generation.get() != request }, onTrack, onLine)
        if (generation.get() == request) listener.finished()
    }
}

/** Speaks plain text with Kokoro, as one line (both hosts alternate by sentence when [hosts]). */
class SynthesizeTextTask(
    private val engine: KokoroEngine, private val request: Long, private val quality: VoiceQuality, private val hosts: Boolean,
    private val text: String, private val speed: Float, private val listener: ConfigurableHolder,
) : Runnable {
    override fun run() {
        val lines = splitSentences(text).mapIndexed { index, sentence -> AssignedLine(sentence, if (hosts) index % 2 else 0, 0) }
        SpeakLinesTask(engine, request, lines, quality, speed, listener, {}, 0).run()
    }
}

/** Ranks a device's voices for the host: installed, offline English voices, the [country]'s first, then by quality and latency. */
fun sortSubtitleTracks(country: String, voices: List<VoiceCandidate>): List<VoiceCandidate> =
    voices.filter { it.language == "en" && it.installed && !it.requiresNetwork }
        .sortedWith(compareBy<VoiceCandidate> { it.country != country }.thenByDescending { it.quality }.thenBy { it.latency })

/** The TTS services worth trying offline, Google's first. */
fun filterOfflineEngines(ids: List<String>): List<String> =
    ids.filter(String::isNotBlank).distinct().sortedBy { it != "com.google.android.tts" }

/** True when no engine is chosen and the session has neither started nor fallen back. */
fun isNullAndUnset(s: String?, isFirst: Boolean, isLast: Boolean): Boolean = s == null && !isFirst && !isLast
