/*
 * Runs an offline radio host voice: it picks a speech engine (bundledEngine, a VITS voice on
 * androidEngine, or an installed Android TextToSpeech service), speaks one session at a time,
 * ducks or fades music around it, and publishes status and transcript through two StateFlows.
 * startSession and speakBreak build a PendingSpeech, store it as currentSession and call
 * startVoice, which either reuses a ready engine or loads one first. beginPlayback runs once audio
 * starts, and finishSession or failSession tears the session down, restores volume and re-arms the
 * idle timeout. Timeouts, fades, probe steps and idle release are Runnables posted to the
 * main-looper handler, each kept in a field so the next schedule can remove the previous one. Late
 * callbacks are dropped by comparing the session id or identity with currentSession, or the
 * captured epoch with epoch.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.util.Log
import com.garmetix.engine.NativeAudioEngine
import java.time.ZoneId
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import unnamed.StateActionRunner as PlaybackFinishTask
import unnamed.VoiceCandidate as VoiceTraits
import unnamed.VoiceLoaded as TaskLambda

class OfflineRadioHost(
    @JvmField val context: Context,
    @JvmField val audioEngine: NativeAudioEngine,
    @JvmField val bundledEngine: KokoroEngine,
    @JvmField val androidEngine: VoiceSynthesizer,
    @JvmField val voiceResolver: VoiceDownloadManager?,
) {
    /**
     * Holds the saved style, engine and news engine under the KEY_* constants read below.
     */
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("offline-radio-v1", Context.MODE_PRIVATE)
    /**
     * Null means automatic choice: engineLabel shows "Automatic", and startVoice falls back to
     * VoiceQuality.Compact7M when the bundled engine is ready.
     */
    @JvmField var engineId: String? = prefs.getString(KEY_ENGINE, null)
    /**
     * A missing or blank stored value falls back to PIPER_DUO_LOW, so this field is never null,
     * unlike engineId.
     */
    @JvmField var newsEngineId: String = prefs.getString(KEY_NEWS_ENGINE, null)
        ?.takeIf(String::isNotBlank)
        ?: PIPER_DUO_LOW

    @JvmField val state = MutableStateFlow(
        PlayerUiState(
            style = runCatching {
                // A stored name that is not a RadioStyle constant makes valueOf throw; runCatching
                // turns that into RadioStyle.Off.
                RadioStyle.valueOf(prefs.getString(KEY_STYLE, RadioStyle.Off.name) ?: RadioStyle.Off.name)
            }.getOrDefault(RadioStyle.Off),
            status = "Offline host off",
            active = false,
            busy = false,
            connecting = false,
            live = false,
            voices = emptyList(),
            activeEngine = null,
            engine = engineId,
            newsEngine = newsEngineId,
        ),
    )
    @JvmField val stateFlow: StateFlow<PlayerUiState> = state.asStateFlow()

    /**
     * Reset to an empty VoiceSelection() whenever a session starts or ends; updateTranscript fills
     * it while lines play.
     */
    @JvmField val transcriptState = MutableStateFlow(VoiceSelection())
    @JvmField val transcriptFlow: StateFlow<VoiceSelection> = transcriptState.asStateFlow()

    /**
     * Every delayed task in this class is posted here, and runOnMainThread compares the current
     * looper with this handler's looper.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    /**
     * The SupervisorJob keeps one failed launch, such as a voice pack download or a probe
     * shutdown, from cancelling the others; the work runs on the IO dispatcher.
     */
    @JvmField val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO,
    )
    /**
     * A single thread, so speak and shutdown tasks for tts run in the order they were submitted.
     */
    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor(WorkerThreadFactory(3))
    @Volatile
    @JvmField var tts: TextToSpeech? = null
    /**
     * The package id of the service behind tts; shutdownTts clears it together with tts, and speak
     * copies it into currentEngine.
     */
    @JvmField var readyEngine: String? = null
    @JvmField val playbackClock = TimedSessionTracker()
    /**
     * The only session being spoken; finishSession, beginPlayback and failSession compare ids with
     * it, and speak and retryOrSpeak compare identity.
     */
    @JvmField var currentSession: PendingSpeech? = null
    @JvmField var currentEngine: String? = null
    @JvmField var activeProbe: ResourceSource? = null
    /**
     * Incremented by stopSpeech; probe callbacks and setStatusIfCurrent carry the value they began
     * under and do nothing once it has moved on.
     */
    @JvmField var epoch = 0L
    /**
     * Supplies the numeric session id, which is also embedded in the session's string id.
     */
    @JvmField val sessionCounter = AtomicLong()
    @JvmField var pendingSessionId: String? = null
    /**
     * The single pending session timeout; scheduleAction replaces it and finishSession removes it.
     */
    @JvmField var pendingSpeakTask: HostTimeoutTask? = null
    @JvmField var keepAliveTask: DispatchRunnable? = null
    @JvmField var timeoutRunnable: Runnable? = null
    @JvmField var idleTask: IdleTimeout? = null
    @JvmField var progressTask: ProgressTicker? = null
    @JvmField val progressCounter = ProgressCounter()
    @JvmField var lineLabels: List<String> = emptyList()
    @JvmField var lineStarts: List<Long> = emptyList()
    @JvmField var lineIndex: Int = 0
    /**
     * When set, it replaces the length estimate in speak and raises the timeout floor in
     * beginPlayback and in the engine load timeouts; finishSession clears it.
     */
    @JvmField var lengthOverride: Long? = null
    /**
     * This flag and vitsReady decide in startVoice whether an engine is used at once or loaded
     * first.
     */
    @JvmField var bundledVoicesReady = false
    @JvmField var vitsReady = false
    @JvmField var audioDucker: Message2? = null
    /**
     * ducked tracks an audioDucker duck that restoreVolume must undo; musicFadeActive marks the
     * fade-out path taken in beginPlayback.
     */
    @JvmField var ducked = false
    @JvmField var musicFadeActive = false
    /**
     * The last master level known to the host; fades start from it, clamped to 0..1.
     */
    @JvmField var volume = 1f
    @JvmField var fadeTask: VolumeRamp? = null
    /**
     * The completion callback of a break; finishSession takes it exactly once and calls it last.
     * Whether it is set also picks the duck or fade path in beginPlayback.
     */
    @JvmField var onDone: ((Boolean) -> Unit)? = null
    @JvmField var onReady: ((Boolean) -> Unit)? = null
    @JvmField var pendingVoice: String? = null
    @JvmField var timeZone: ZoneId? = null
    @JvmField var voiceIndex = 0
    @JvmField var pendingPing: Song3? = null
    @JvmField var cue: RadioCue? = null

    init {
        // Registered on the application context, so the callbacks follow the process rather than a
        // single screen.
        context.applicationContext.registerComponentCallbacks(
            ConfigChangeCallbacks(this),
        )
        // Posted rather than run inline, so it runs after construction has finished,
        // utteranceListener included, and it carries the starting epoch.
        handler.post(ReadyPing(epoch, this))
        // Without a resolver nothing is downloaded; otherwise the packs for both saved engines
        // download in parallel coroutines.
        voiceResolver?.let { resolver ->
            scope.launch {
                resolver.downloadVoicePacks(engineId)
            }
            scope.launch {
                resolver.downloadVoicePacks(newsEngineId)
            }
        }
    }

    /**
     * Initialised after the init block, so nothing run synchronously inside init may use it.
     */
    @JvmField val utteranceListener = HostUtteranceListener(this)

    fun stopNow() {
        runOnMainThread(RadioActionRunner(this, 4))
    }

    /**
     * Cancels any running fade, lifts an audioDucker duck only if one was set, then ramps from the
     * current volume to full over 900 ms (900 / 32 = 28 steps).
     */
    fun restoreVolume() {
        musicFadeActive = false
        fadeTask?.let(handler::removeCallbacks)
        fadeTask = null
        val wasDucked = ducked
        ducked = false
        if (wasDucked) {
            audioDucker?.setDucked(false)
        }
        fadeVolume(volume.coerceIn(0f, 1f), to = 1f, durationMs = 900L, afterFade = null)
    }

    fun finishSession(
        utteranceId: String?,
        completed: Boolean,
    ) {
        // Events for another or no utterance are ignored, but when no session exists at all the
        // volume is still restored, so a leftover duck is undone.
        if (utteranceId == null || currentSession?.id != utteranceId) {
            if (currentSession == null) restoreVolume()
            return
        }
        pendingSpeakTask?.let(handler::removeCallbacks)
        pendingSpeakTask = null
        // True if audio ever started or the engine reported completion; a session cut off before
        // any sound with completed false yields false.
        val countdownCompleted = currentSession?.hasStarted == true || completed
        // The second argument is the inverse of completed.
        playbackClock.complete(utteranceId, !completed)
        currentSession = null
        currentEngine = null
        lineLabels = emptyList()
        lineStarts = emptyList()
        lineIndex = 0
        lengthOverride = null
        val callback = onDone
        onDone = null
        transcriptState.value = VoiceSelection()
        // The status returns to the ready message only while the host is active; otherwise the
        // current text is kept.
        state.value = state.value.copy(
            status = if (state.value.active) readyMessage(this) else state.value.status,
            connecting = false,
            live = false,
        )
        restoreVolume()
        scheduleIdleTimeout()
        // Called after all state is cleared, so the callback may start another break right away
        // (speakBreak refuses while currentSession is set).
        callback?.invoke(countdownCompleted)
    }

    /**
     * Only one idle task exists at a time; if no voice starts within IDLE_VOICE_TIMEOUT_MS (45 s),
     * IdleTimeout(10, this) runs. startVoice cancels it.
     */
    fun scheduleIdleTimeout() {
        idleTask?.let(handler::removeCallbacks)
        idleTask = null
        val task = IdleTimeout(10, this)
        handler.postDelayed(task, IDLE_VOICE_TIMEOUT_MS)
        idleTask = task
    }

    fun startSession(
        message: String,
        user: Boolean,
    ) {
        // Inactive hosts ignore requests, and nothing is reported back.
        if (!state.value.active) return
        clearSession()
        val id = sessionCounter.incrementAndGet()
        val session = PendingSpeech(
            "dyla-radio-$id",
            id,
            message,
            user,
            state.value.style == RadioStyle.Lively,
        )
        currentSession = session
        lineLabels = emptyList()
        lineStarts = emptyList()
        lineIndex = 0
        transcriptState.value = VoiceSelection()
        state.value = state.value.copy(
            connecting = true,
            live = false,
        )
        val sessionId = session.id
        val now = SystemClock.elapsedRealtime()
        // Records the previous lastBreakAt before it changes; an automatic session moves
        // lastBreakAt to the request time, and beginPlayback moves it again when audio actually
        // starts.
        playbackClock.pendingBreak = SessionInfo(sessionId, user, playbackClock.lastBreakAt)
        if (!user) {
            playbackClock.lastBreakAt = now
        }
        startVoice(session, resolveEngine())
    }

    fun beginPlayback(
        durationMs: Long?,
        utteranceId: String,
    ) {
        // Only the current session's utterance may begin playback.
        val session = currentSession?.takeIf { it.id == utteranceId } ?: return
        // If the clock forbids playback, an automatic session that has not started yet is dropped;
        // user requests and sessions already playing go on.
        if (!playbackClock.playbackAllowed && !session.isUserRequested && !session.hasStarted) {
            clearSession()
            return
        }
        // True on the second and later calls for the same session, which skip the duck and fade
        // setup below.
        val scheduledPlaybackBegins = session.hasStarted
        session.markStarted()
        if (session.lines.isNotEmpty() && !transcriptState.value.active) {
            updateTranscript(session, 0)
        }
        state.value = state.value.copy(
            status = when (currentEngine) {
                // The duo engine ids get the plural hosts status; every other engine gets the
                // single DJ status.
                KOKORO_82M_DUO,
                PIPER_DUO_LOW,
                PIPER_DUO_MEDIUM,
                -> "Dyla hosts on air"
                else -> "Dyla DJ on air"
            },
            connecting = false,
            live = true,
        )
        val sessionId = session.id
        val now = SystemClock.elapsedRealtime()
        playbackClock.pendingBreak?.takeIf { it.id == sessionId }?.let { pending ->
            pending.markStarted()
            if (!pending.userRequested) {
                playbackClock.lastBreakAt = now
            }
        }
        if (!scheduledPlaybackBegins) {
            // A single-line session with no break callback ducks music straight to gain 0.3.
            // Multi-line sessions, or any session with onDone, fade music out instead.
            if (onDone == null && session.lines.size <= 1) {
                // A restore ramp still running (from clearing the last session) would lift the duck.
                fadeTask?.let(handler::removeCallbacks)
                fadeTask = null
                volume = 0.3f
                audioEngine.setMasterGain(0.3f)
                // The ticker is started only once, so repeated starts do not stack tickers.
                if (progressTask == null) {
                    progressCounter.value = 0
                    progressTask = ProgressTicker(5, this).also { task ->
                        handler.postDelayed(task, 1_000L)
                    }
                }
            } else {
                // Music fades from the current level to 0 over 750 ms (23 steps), and
                // RadioActionRunner(this, 2) runs afterwards.
                musicFadeActive = true
                if (progressTask == null) {
                    progressCounter.value = 0
                    progressTask = ProgressTicker(5, this).also { task ->
                        handler.postDelayed(task, 1_000L)
                    }
                }
                fadeVolume(
                    from = volume.coerceIn(0f, 1f),
                    to = 0f,
                    durationMs = 750L,
                    afterFade = RadioActionRunner(this, 2),
                )
            }
        }
        // Takes the largest of the override, the reported duration and, for multi-line sessions,
        // 110 ms per character clamped to 20–180 s. Example: 500 characters gives 55,000; with
        // durationMs 30,000 the maximum is 55,000, and adding 5,000 gives a 60,000 ms timeout.
        val desired = maxOf(
            lengthOverride ?: 0L,
            durationMs ?: 0L,
            if (session.lines.size > 1) {
                (session.text.length * 110L).coerceIn(
                    20_000L,
                    180_000L,
                )
            } else {
                0L
            },
        )
        // A single-line session with no duration and no override still gets 20,000 + 5,000 =
        // 25,000 ms.
        desired.coerceAtLeast(20_000L)
            .plus(5_000L)
            .let { timeoutMs ->
                scheduleAction(
                    session.id,
                    timeoutMs,
                    ResultCallback(this, session, 0),
                )
            }
    }

    /**
     * Returns null when there is no resolver, when engineId is null or when its packs are present;
     * otherwise it returns a note that the compact voice is used until the download finishes.
     */
    fun downloadNote(engineId: String?): String? {
        val resolver = voiceResolver ?: return null
        if (engineId != null && !resolver.hasVoicePacks(engineId)) {
            return "Kokoro 7M until ${engineLabel(engineId)} downloads"
        }
        return null
    }

    fun probeVoices(session: PendingSpeech?) {
        // Invalidates any earlier probe by bumping epoch before this probe captures it.
        stopSpeech()
        val services = queryTtsServices()
        // A resolved id that VoiceQuality does not know is treated as a TTS package and tried
        // alone; otherwise every offline-filtered installed service is tried.
        val fallbackId = resolveEngine()?.takeIf { VoiceQuality.findByKey(it) == null }
        val packageNames = if (fallbackId != null) {
            listOf(fallbackId)
        } else {
            filterOfflineEngines(services.map(VoiceOption::id))
        }
        val candidates = ArrayList<VoiceOption>()
        // Candidates keep the order of packageNames, and names that are not installed services are
        // dropped.
        for (packageName in packageNames) {
            services.firstOrNull { it.id == packageName }?.let(candidates::add)
        }
        pendingSessionId = session?.id
        val attemptEpoch = epoch
        state.value = state.value.copy(
            status = if (session != null) {
                "Trying an installed offline voice for this introduction…"
            } else {
                "Checking installed Android voices…"
            },
            active = bundledVoicesReady,
            busy = candidates.isNotEmpty(),
        )
        probeVoiceAt(candidates, 0, attemptEpoch, session)
    }

    fun resetPlayback() {
        runOnMainThread(RadioActionRunner(this, 6))
    }

    fun releaseModels(reason: String) {
        Log.i("OfflineRadioHost", "Releasing voice models ($reason)")
        // Each release is queued on the engine's own executor, so it runs after work already
        // queued there.
        bundledEngine.executor.execute(IdleTimeout(5, bundledEngine))
        androidEngine.executor.execute(IdleTimeout(11, androidEngine))
    }

    fun queryTtsServices(): List<VoiceOption> = runCatching {
        val packageManager = context.packageManager
        val intent = Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE)
        // Only services that are enabled, exported and belong to an enabled app are listed; the
        // label falls back to the package name, and duplicates by package are removed.
        packageManager.queryIntentServices(intent, 0)
            .mapNotNull { info ->
                val service = info.serviceInfo?.takeIf {
                    it.enabled && it.applicationInfo.enabled && it.exported
                } ?: return@mapNotNull null
                VoiceOption(
                    id = service.packageName,
                    label = info.loadLabel(context.packageManager)?.toString()
                        ?.takeIf(String::isNotBlank)
                        ?: service.packageName,
                )
            }
            .distinctBy(VoiceOption::id)
            .sortedWith(KeyComparator(LabelComparator(3)))
    }.getOrDefault(emptyList()).also { services ->
        state.value = state.value.copy(
            voices = services,
            engine = engineId,
            newsEngine = newsEngineId,
        )
    }

    fun fadeVolume(
        from: Float,
        to: Float,
        durationMs: Long,
        afterFade: RadioActionRunner?,
    ) {
        // Replaces any running fade, so only one ramp drives the volume at a time.
        fadeTask?.let(handler::removeCallbacks)
        // One step per 32 ms and at least one: 750 ms gives 23 steps, 900 ms gives 28, and 10 ms
        // gives 1.
        val steps = (durationMs / 32L).toInt().coerceAtLeast(1)
        val task = VolumeRamp(
            Ref.IntRef(),
            steps,
            this,
            from,
            to,
            afterFade,
        )
        fadeTask = task
        handler.post(task)
    }

    fun updateTranscript(
        session: PendingSpeech,
        index: Int,
    ) {
        // An index outside the lines is ignored.
        val line = session.lines.getOrNull(index) ?: return
        // Picks the last visual at or before the line's segment, else the first visual. Example:
        // visuals at segments 0 and 2 give visual 0 for segment 1 and visual 2 for segment 3.
        val card = session.visuals
            .filter { it.segment <= line.segmentIndex }
            .maxByOrNull(BreakVisual::segment)
            ?: session.visuals.firstOrNull()
        val lines = session.lines.indices.map { current ->
            formatLine(session.lines, current)
        }
        // Without a visual, the previous transcript's default speaker carries over.
        val defaultSpeaker = card?.label
            ?: transcriptState.value.defaultSpeaker
        val speaker = line.speaker
        val title = session.title
        val spokenLines = session.lines
        // Subtitle timings are estimated from each line's length.
        val subtitles = StringBuilder()
        var offsetMs = 0L
        spokenLines.forEachIndexed { lineNumber, spoken ->
            val stamp = String.format(
                Locale.US,
                "[%02d:%02d.%02d]",
                offsetMs / 60000L,
                offsetMs % 60000L / 1000L,
                offsetMs % 1000L / 10L,
            )
            subtitles.append(stamp)
            subtitles.append(" ")
            subtitles.append(formatLine(spokenLines, lineNumber))
            subtitles.append("\n")
            // Each line takes 60 ms per character but at least 2.5 s: 30 characters take 2,500 ms
            // and 100 characters take 6,000 ms. An offset of 65,430 ms prints as [01:05.43].
            offsetMs += (spoken.text.length * 60L).coerceAtLeast(2500L)
        }
        transcriptState.value = VoiceSelection(
            true,
            defaultSpeaker,
            speaker,
            title,
            lines,
            index,
            subtitles.toString(),
        )
    }

    fun scheduleAction(
        id: String,
        timeoutMs: Long,
        timeout: () -> Unit,
    ) {
        pendingSpeakTask?.let(handler::removeCallbacks)
        // Only one session timeout can be pending; the new task replaces the old one.
        val task = HostTimeoutTask(this, id, timeout, 15)
        handler.postDelayed(task, timeoutMs)
        pendingSpeakTask = task
    }

    fun stopSpeech() {
        // Moving epoch makes any callbacks still pending from the running probe stale.
        epoch += 1L
        timeoutRunnable?.let(handler::removeCallbacks)
        timeoutRunnable = null
        activeProbe?.let { probe ->
            probe.timeout?.let(handler::removeCallbacks)
            // The probe engine is stopped and shut down on an IO coroutine, and failures are
            // ignored.
            probe.tts?.let { engine ->
                scope.launch {
                    runCatching { engine.stop() }
                    runCatching { engine.shutdown() }
                }
            }
        }
        activeProbe = null
        pendingSessionId = null
    }

    fun clearSession() {
        runOnMainThread(PlaybackFinishTask(this, 0))
    }

    fun shutdownTts() {
        // The fields are cleared first so that new speak calls see no engine; shutdown is queued
        // behind any speak task already on the executor.
        val engine = tts
        tts = null
        readyEngine = null
        engine?.let {
            executor.execute(ShutdownTtsTask2(this, it, 0))
        }
    }

    fun selectVoice(engine: TextToSpeech): Boolean {
        val voicesById = engine.voices.orEmpty().associateBy(Voice::getName)
        // An English default locale supplies its country; otherwise "US" is used.
        val locale = Locale.getDefault().takeIf { it.language == "en" }
        val country = locale?.country ?: "US"
        val ranked = sortSubtitleTracks(
            country,
            voicesById.values.map { describeVoice(it) },
        )
        // A voice is accepted only if setVoice succeeds, the engine reports that same voice, and
        // the voice still passes the ranking filter when checked alone. Only then are the media
        // speech attributes and the shared listener set.
        for (candidate in ranked) {
            val voice = voicesById[candidate.name] ?: continue
            if (engine.setVoice(voice) != TextToSpeech.SUCCESS) continue
            val applied = engine.voice ?: continue
            if (applied.name != candidate.name ||
                sortSubtitleTracks(country, listOf(describeVoice(applied))).isEmpty()
            ) {
                continue
            }
            engine.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            engine.setOnUtteranceProgressListener(utteranceListener)
            return true
        }
        // When no voice passes, the attributes and listener are left unchanged.
        return false
    }

    fun speak(session: PendingSpeech) {
        // A superseded session is dropped silently.
        if (currentSession !== session) return
        val engine = tts ?: run {
            failSession(session.id, "No installed offline Android voice is ready")
            return
        }
        val engineName = readyEngine
        currentEngine = engineName
        state.value = state.value.copy(
            status = "Preparing the Android radio voice…",
            activeEngine = engineName,
        )
        // Without an override, the timeout is 110 ms per character clamped to 20–180 s: 100
        // characters give 20,000 ms, and 1,000 give 110,000. It has no 5 s margin, unlike
        // beginPlayback.
        scheduleAction(
            session.id,
            lengthOverride ?: (session.text.length * 110L).coerceIn(
                20_000L,
                180_000L,
            ),
            ResultCallback(this, session, 1),
        )
        // The per-session listener replaces the utteranceListener set by selectVoice.
        engine.setOnUtteranceProgressListener(SpeechProgressListener(session, this))
        executor.execute(
            SpeakRunnable(this, session, engine),
        )
    }

    fun startBundledVoice(
        session: PendingSpeech,
        quality: VoiceQuality,
        queuedEngine: String?,
    ) {
        val engineName = when {
            // KOKORO_82M_DUO is kept only when the quality is Quality82M and the queued id is the
            // duo; otherwise the engine name is the quality's key.
            quality == VoiceQuality.Quality82M &&
                queuedEngine == KOKORO_82M_DUO -> KOKORO_82M_DUO
            else -> quality.key
        }
        currentEngine = engineName
        state.value = state.value.copy(
            status = "Preparing the ${quality.title} radio link…",
            activeEngine = engineName,
        )
        // If lengthOverride is below quality.loadTimeoutMs, the load timeout wins.
        scheduleAction(
            session.id,
            (lengthOverride ?: quality.loadTimeoutMs).coerceAtLeast(quality.loadTimeoutMs),
            EngineTimeout(this, session, quality, 13),
        )

        val hosts = engineName == KOKORO_82M_DUO
        val initializationListener = ConfigurableHolder(
            this,
            session,
            engineName,
            25,
        )
        if (session.lines.isNotEmpty()) {
            // Only the duo engine uses per-line voices, clamped to 0 or 1; otherwise every line
            // uses voice 0.
            val lines = session.lines.map { line ->
                AssignedLine(
                    line.spoken,
                    if (hosts) line.voiceIndex.coerceIn(0, 1) else 0,
                    line.segmentIndex,
                )
            }
            val speed = if (session.isLively) 1.04f else 0.94f
            val onLine = LineProgressCallback(this, session, 1)
            // Running work is cancelled, and a quality change bumps the generation; the current
            // generation is passed with the task.
            bundledEngine.cancel()
            if (bundledEngine.quality != quality) {
                bundledEngine.quality = quality
                bundledEngine.generation.incrementAndGet()
            }
            val request = bundledEngine.generation.get()
            bundledEngine.executor.execute(
                SpeakLinesTask(bundledEngine, request, lines, quality, speed, initializationListener, onLine, 0),
            )
            return
        }

        // A session without lines is sent as one text block, and hosts tells the task whether the
        // duo engine is in use.
        val text = session.text
        val speed = if (session.isLively) 1.04f else 0.94f
        bundledEngine.cancel()
        if (bundledEngine.quality != quality) {
            bundledEngine.quality = quality
            bundledEngine.generation.incrementAndGet()
        }
        val request = bundledEngine.generation.get()
        bundledEngine.executor.execute(
            SynthesizeTextTask(bundledEngine, request, quality, hosts, text, speed, initializationListener),
        )
    }

    fun startVitsVoice(
        session: PendingSpeech,
        voice: CodecEntry,
    ) {
        currentEngine = voice.id
        state.value = state.value.copy(
            status = "Preparing ${voice.title}…",
            activeEngine = voice.id,
        )
        scheduleAction(
            session.id,
            (lengthOverride ?: voice.loadTimeoutMs).coerceAtLeast(voice.loadTimeoutMs),
            EngineTimeout(this, session, voice, 12),
        )
        val initializationListener = ConfigurableHolder(
            this,
            session,
            voice,
            26,
        )
        // Voice indexes are clamped to 0..2 only when the voice needs extra voices; a session
        // without lines becomes one VoicedLine of the whole text.
        val lines = if (session.lines.isNotEmpty()) {
            session.lines.map { line ->
                VoicedLine(
                    line.spoken,
                    if (voice.needsExtraVoices()) line.voiceIndex.coerceIn(0, 2) else 0,
                    line.segmentIndex,
                )
            }
        } else {
            listOf(VoicedLine(session.text))
        }
        val speed = if (session.isLively) 1.05f else 1.0f
        val onLine = LineProgressCallback(this, session, 0)
        androidEngine.cancelGeneration()
        if (androidEngine.currentRequest != voice) {
            androidEngine.currentRequest = voice
            androidEngine.generation.incrementAndGet()
        }
        val request = androidEngine.generation.get()
        androidEngine.executor.execute(
            SpeakLinesTask(androidEngine, request, lines, voice, speed, initializationListener, onLine, 1),
        )
    }

    fun startVoice(
        session: PendingSpeech,
        engineId: String?,
    ) {
        // A voice is about to be used, so the pending idle release is cancelled.
        idleTask?.let(handler::removeCallbacks)
        idleTask = null
        val vitsVoice = CodecEntry.findByName(engineId)
        val bundledVoice = VoiceQuality.findByKey(engineId)
        // The checks run in this order: a ready VITS voice, a ready bundled voice, loading a VITS
        // voice, loading a bundled voice, the compact bundled voice for automatic mode, and
        // finally an installed Android voice through speak.
        when {
            vitsVoice != null && vitsReady -> {
                startVitsVoice(session, vitsVoice)
            }
            bundledVoice != null && bundledVoicesReady -> {
                startBundledVoice(session, bundledVoice, engineId)
            }
            vitsVoice != null -> {
                state.value = state.value.copy(
                    status = "Preparing ${vitsVoice.title}…",
                )
                val onLoaded = BreakCallback(this, session, vitsVoice, 13)
                androidEngine.cancelGeneration()
                androidEngine.currentRequest = vitsVoice
                // The load paths always bump the generation, while the start paths bump it only
                // when the voice or quality changes.
                val generation = androidEngine.generation.incrementAndGet()
                androidEngine.executor.execute(
                    LoadVoiceTask(generation, androidEngine, vitsVoice, onLoaded, 2),
                )
            }
            bundledVoice != null -> {
                state.value = state.value.copy(
                    status = "Preparing ${bundledVoice.title}…",
                )
                val onLoaded = TaskLambda(this, session, bundledVoice, engineId, 7)
                bundledEngine.cancel()
                bundledEngine.quality = bundledVoice
                val generation = bundledEngine.generation.incrementAndGet()
                bundledEngine.executor.execute(
                    LoadVoiceTask(generation, bundledEngine, bundledVoice, onLoaded, 0),
                )
            }
            engineId == null && bundledVoicesReady -> {
                startBundledVoice(session, VoiceQuality.Compact7M, null)
            }
            else -> speak(session)
        }
    }

    fun engineLabel(engineId: String?): String {
        return when (engineId) {
            null -> "Automatic"
            "dyla:kokoro-82m" -> "Kokoro 82M"
            "dyla:piper-amy-medium" -> "Piper Amy · medium"
            KOKORO_82M_DUO -> "Kokoro 82M duo"
            "dyla:koko-7m" -> "Kokoro 7M"
            PIPER_DUO_MEDIUM -> "Piper hosts · medium"
            "dyla:piper-amy" -> "Piper Amy · low"
            PIPER_DUO_LOW -> "Piper hosts · low"
            else -> state.value.voices.find { it.id == engineId }?.label ?: "Android"
        }
    }

    fun failSession(
        utteranceId: String?,
        message: String,
    ) {
        // Failures for a session that is not current are ignored.
        if (utteranceId == null || currentSession?.id != utteranceId) return
        bundledEngine.cancel()
        androidEngine.cancelGeneration()
        tts?.let { engine ->
            executor.execute(
                ShutdownTtsTask2(this, engine, 1),
            )
        }
        // finishSession writes its own status, so the failure message and flags are written
        // afterwards to win.
        finishSession(utteranceId, completed = false)
        state.value = state.value.copy(
            status = message,
            active = bundledVoicesReady || vitsReady,
            busy = false,
        )
    }

    fun resolveEngine(): String? {
        // The resolver may map the saved id to another; a null result falls back to the saved id.
        return voiceResolver?.resolveVoiceOrDefault(engineId) ?: engineId
    }

    fun resolveNewsEngine(): String? {
        return voiceResolver?.resolveVoiceOrDefault(newsEngineId) ?: newsEngineId
    }

    fun retryOrSpeak(
        session: PendingSpeech,
        message: String,
    ) {
        if (currentSession !== session) return
        // On fallback, the session is marked and its timeout cleared, then it goes to an existing
        // tts engine or to a fresh probe; otherwise the session fails with message.
        if (isNullAndUnset(resolveEngine(), session.hasStarted, session.usedFallback)) {
            session.markFallback()
            currentEngine = null
            pendingSpeakTask?.let(handler::removeCallbacks)
            pendingSpeakTask = null
            if (tts != null) {
                speak(session)
                return
            }
            probeVoices(session)
            return
        }
        failSession(session.id, message)
    }

    fun runOnMainThread(block: () -> Any?) {
        // Runs inline when already on the handler's looper, otherwise posts the block.
        if (Looper.myLooper() == handler.looper) block() else handler.post(MainThreadRunnable(block, 2))
    }

    fun loadBundledVoice(
        epoch: Long,
        autoProbe: Boolean,
        message: Boolean,
    ) {
        val cb = BundledVoiceStart(epoch, this, autoProbe)
        // Without a message, the start callback runs at once and no model is loaded.
        if (!message) {
            cb.invoke()
            return
        }

        // Hints the resolved main engine if it is not a VITS name, else the news engine if that is
        // not one, else nothing; with no main engine the compact quality is loaded.
        val piperEngineToHint = when {
            resolveEngine() == null -> null
            CodecEntry.findByName(resolveEngine()) == null -> resolveEngine()
            CodecEntry.findByName(resolveNewsEngine()) == null -> resolveNewsEngine()
            else -> null
        }

        val quality = VoiceQuality.findByKey(piperEngineToHint) ?: VoiceQuality.Compact7M
        // The duo id is shown only for Quality82M hinted as KOKORO_82M_DUO; an unknown hint falls
        // back to Compact7M.
        val voiceId = if (quality == VoiceQuality.Quality82M && piperEngineToHint == KOKORO_82M_DUO) {
            KOKORO_82M_DUO
        } else {
            quality.key
        }
        state.value = state.value.copy(
            status = "Preparing the bundled ${quality.title} voice…",
            activeEngine = voiceId,
        )
        val onLoaded = Callback1(epoch, this, cb, 2)
        bundledEngine.quality = quality
        bundledEngine.executor.execute(KokoroLoadTask(bundledEngine, quality, onLoaded, 6))
    }

    fun probeVoiceAt(
        probes: ArrayList<VoiceOption>,
        index: Int,
        probeEpoch: Long,
        request: PendingSpeech?,
    ) {
        // A stale epoch or a superseded session stops the probe chain.
        if (probeEpoch != epoch) return
        if (request != null && currentSession !== request) return
        if (index >= probes.size) {
            activeProbe = null
            pendingSessionId = null
            // The failure text depends on whether an engine was chosen at all; a session waiting
            // on the probe is then failed with the same text.
            val status = if (resolveEngine() == null) {
                "Kokoro could not speak this line and no offline backup is ready"
            } else {
                "Add an English voice in Android voice setup, then check again"
            }
            state.value = state.value.copy(
                status = status,
                active = bundledVoicesReady,
                busy = false,
            )
            request?.let {
                failSession(it.id, status)
            }
            return
        }

        val probe = ResourceSource(probes[index])
        activeProbe = probe
        state.value = state.value.copy(
            status = "Checking ${probe.option.label} offline voices…",
            busy = true,
        )
        // The timeout is posted before the engine is built, so an engine that never reports
        // initialisation still advances after VOICE_PROBE_TIMEOUT_MS (7 s).
        VoiceProbeTimeout(this, probe, probeEpoch, probes, index, request).also { timeout ->
            handler.postDelayed(timeout, VOICE_PROBE_TIMEOUT_MS)
            probe.timeout = timeout
        }
        val engine = runCatching {
            TextToSpeech(
                context,
                VoiceInitListener(this, probe, probeEpoch, this, probes, index, request),
                probe.option.id,
            )
        }.getOrNull()
        probe.tts = engine
        // A constructor that throws gives null, and the chain moves on to the next candidate at
        // once.
        if (engine == null) {
            advanceVoiceProbe(this, probe, probeEpoch, probes, index, request)
        }
    }

    fun onHeartbeat(ping: Song3) {
        // Ignored while the style is Off or the host is inactive; playbackClock.canRetry decides
        // whether this ping acts.
        if (state.value.style == RadioStyle.Off || !state.value.active) return
        if (playbackClock.canRetry(ping.timestamp, SystemClock.elapsedRealtime())) {
            keepAliveTask?.let(handler::removeCallbacks)
            scheduleIdleTimeout()
            val vitsVoice = CodecEntry.findByName(resolveEngine())
            val bundled = VoiceQuality.findByKey(resolveEngine())
            // Work is dispatched only to the engine that is ready for the resolved id; if neither
            // is ready, only the timers are refreshed.
            when {
                vitsVoice != null && vitsReady ->
                    androidEngine.executor.execute(
                        DispatchRunnable(androidEngine, vitsVoice, 8),
                    )
                bundled != null && bundledVoicesReady ->
                    bundledEngine.executor.execute(
                        ReleaseTask(bundledEngine, bundled, 20),
                    )
            }
            // The follow-up for this ping replaces any earlier one and runs 6 s later.
            val task = DispatchRunnable(this, ping, 6)
            handler.postDelayed(task, 6_000L)
            keepAliveTask = task
        }
    }

    fun readyMessageFor(engineId: String?): String {
        return when (engineId) {
            KOKORO_82M_DUO -> "Kokoro 82M hosts ready · two offline voices"
            PIPER_DUO_LOW -> "Piper hosts ready · Amy + Ryan + Lessac · low"
            PIPER_DUO_MEDIUM -> "Piper hosts ready · Amy + Ryan + Lessac · medium"
            else -> {
                val vits = engineId?.let { CodecEntry.findByName(it) }
                if (vits != null) {
                    "${vits.title} ready · offline VITS"
                } else {
                    val bundled = engineId?.let { VoiceQuality.findByKey(it) }
                    if (bundled != null) {
                        "${bundled.title} voice ready · built in and fully offline"
                    } else {
                        val label = state.value.voices.find { it.id == engineId }?.label
                            ?: "Android voice"
                        // The " backup" suffix appears only when no engine was chosen.
                        val suffix = if (resolveEngine() == null) " backup" else ""
                        "$label ready · offline$suffix"
                    }
                }
            }
        }
    }

    /** Ends whatever the host is saying now. */
    fun stopPlayback() {
        clearSession()
    }

    /**
     * Speaks a radio break: each segment's sentences become lines (with the break's pronunciations
     * applied to what is spoken), shown in the transcript under the break's attribution. Music is
     * ducked while it plays; [onBreakDone] gets whether it was heard.
     */
    fun speakBreak(card: BreakCard, onBreakDone: (Boolean) -> Unit) {
        // A break is refused while the host is inactive or another session is running, and the
        // callback gets false at once.
        if (!state.value.active || currentSession != null) {
            onBreakDone(false)
            return
        }
        // Longer keys come first so a phrase wins over its prefix, for example "New York City"
        // before "New York".
        val words = card.pronunciations.keys.sortedByDescending { it.length }
        // The lookarounds require that no letter or digit sits on either side, so only whole words
        // or phrases match, ignoring case.
        val lexicon = if (words.isEmpty()) null else Regex(
            "(?<![\\p{L}\\p{N}])(?:" + words.joinToString("|") { Regex.escape(it) } + ")(?![\\p{L}\\p{N}])",
            RegexOption.IGNORE_CASE,
        )
        // Keys are lowercased for lookup; if two keys differ only in case, the later entry wins.
        val replacements = card.pronunciations.entries.associate { it.key.lowercase(Locale.ROOT) to it.value }
        // The segment position becomes segmentIndex, the shown text keeps the original sentence,
        // and only the spoken text gets the replacements.
        val lines = card.segments.flatMapIndexed { index, segment ->
            splitSentences(segment.text).map { sentence ->
                val spoken = lexicon?.replace(sentence) { replacements[it.value.lowercase(Locale.ROOT)] ?: it.value } ?: sentence
                SpokenLine(segment.speaker, index, segment.voice, sentence, spoken)
            }
        }
        // If the spoken lines are blank, for example with no segments, the card's plain text is
        // spoken.
        val text = lines.joinToString(" ") { it.spoken }.ifBlank { card.text }
        clearSession()
        val id = sessionCounter.incrementAndGet()
        val session = PendingSpeech("dyla-radio-$id", id, text, false, state.value.style == RadioStyle.Lively)
        session.lines = lines
        session.visuals = card.visuals.map { BreakVisual(card.attribution, it.atSegment) }
        session.title = card.attribution
        currentSession = session
        onDone = onBreakDone
        lineLabels = lines.map { it.speaker }
        lineStarts = emptyList()
        lineIndex = 0
        transcriptState.value = VoiceSelection()
        state.value = state.value.copy(connecting = true, live = false)
        // A break always counts as automatic, so lastBreakAt moves at request time.
        playbackClock.pendingBreak = SessionInfo(session.id, false, playbackClock.lastBreakAt)
        playbackClock.lastBreakAt = SystemClock.elapsedRealtime()
        // Breaks use the news engine rather than the main one.
        startVoice(session, resolveNewsEngine())
    }

    companion object {
        @JvmField
        val PIPER_ENGINE_IDS: Set<String> = setOf(
            "dyla:piper-amy",
            "dyla:piper-amy-medium",
            "dyla:piper-duo",
            "dyla:piper-duo-medium",
        )

        private const val KEY_STYLE = "style"
        private const val KEY_ENGINE = "engine"
        private const val KEY_NEWS_ENGINE = "news_engine"
        private const val KOKORO_82M_DUO = "dyla:kokoro-82m-duo"
        private const val PIPER_DUO_LOW = "dyla:piper-duo"
        private const val PIPER_DUO_MEDIUM = "dyla:piper-duo-medium"
        private const val IDLE_VOICE_TIMEOUT_MS = 45_000L
        private const val VOICE_PROBE_TIMEOUT_MS = 7_000L

        @JvmStatic
        fun formatLine(
            list: List<SpokenLine>,
            index: Int,
        ): String {
            // The speaker prefix appears only on the first line of a segment and is omitted for a
            // blank speaker or "Host". Example: [A seg0, A seg0, B seg1] gives "A: …", "…", "B:
            // …".
            val line = list[index]
            return when {
                (index != 0 && list[index - 1].segmentIndex == line.segmentIndex) ||
                    line.speaker.isBlank() || line.speaker == "Host"
                -> line.text
                else -> "${line.speaker}: ${line.text}"
            }
        }

        @JvmStatic
        fun describeVoice(voice: Voice): VoiceTraits {
            // Null features count as empty; the last field is true unless the voice reports
            // "notInstalled".
            val features = voice.features ?: emptySet()
            return VoiceTraits(
                voice.name,
                voice.locale.language,
                voice.locale.country,
                voice.quality,
                voice.latency,
                voice.isNetworkConnectionRequired,
                !features.contains("notInstalled"),
            )
        }

        // Splits "engine#variant" into the engine id and an optional numeric variant.
        @JvmStatic
        fun splitVariant(value: String?): Pair<String, Int?>? {
            if (value == null || value.isBlank()) return null
            val separator = value.indexOf('#')
            // The separator must be after the first character: "x#2" gives ("x", 2), "x#y" gives
            // ("x", null), and "#2" gives ("#2", null).
            if (separator > 0) {
                return value.substring(0, separator) to value.substring(separator + 1).toIntOrNull()
            }
            return value to null
        }

        @JvmStatic
        fun setStatusIfCurrent(
            expectedEpoch: Long,
            host: OfflineRadioHost,
            statusMessage: String,
        ) {
            // A status from an earlier epoch is discarded; a current one also cancels the pending
            // timeoutRunnable.
            if (expectedEpoch != host.epoch) return
            host.timeoutRunnable?.let(host.handler::removeCallbacks)
            host.timeoutRunnable = null
            host.state.value = host.state.value.copy(
                status = statusMessage,
                active = host.bundledVoicesReady || host.vitsReady,
                busy = false,
            )
        }

        @JvmStatic
        fun advanceVoiceProbe(
            host: OfflineRadioHost,
            probe: ResourceSource,
            probeEpoch: Long,
            probes: ArrayList<VoiceOption>,
            index: Int,
            session: PendingSpeech?,
        ) {
            // Only the active probe at the current epoch may advance, so when the timeout and the
            // init callback both fire, the first one clears activeProbe and the second returns.
            if (host.activeProbe !== probe || probeEpoch != host.epoch) return
            probe.timeout?.let(host.handler::removeCallbacks)
            host.activeProbe = null
            probe.tts?.let { engine ->
                host.scope.launch {
                    runCatching { engine.stop() }
                    runCatching { engine.shutdown() }
                }
            }
            host.probeVoiceAt(probes, index + 1, probeEpoch, session)
        }

        @JvmStatic
        fun readyMessage(host: OfflineRadioHost): String {
            // The ready message follows the engine in activeEngine, not the saved choice.
            return host.readyMessageFor(host.stateFlow.value.activeEngine)
        }
    }
}
