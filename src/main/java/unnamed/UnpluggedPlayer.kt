/*
 * Turns a song into an "unplugged" rendering and plays it. A stored library copy can be played
 * directly; otherwise a native session renders the source file to a WAV with a JSON sidecar
 * holding capo, bpm and speed, and the bridge plays the result. Each task takes a number from an
 * atomic generation counter. startTask and stop raise that number under a shared lock, and
 * postError and startPlayback act only while their number is still current, so results from a
 * superseded task are dropped. State moves from Idle to Rendering, then to the playing state or
 * Failed, and model-pack installs run as WorkManager unique work.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.garmetix.engine.NativeAudioEngine
import com.garmetix.engine.UnpluggedNative
import com.garmetix.engine.UnpluggedSession
import com.garmetix.playback.models.ModelDownloadWorker
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import org.json.JSONObject
import unnamed.RenderingStep as TaskPhase
import unnamed.UnpluggedListener as PluginBridge
import unnamed.UnpluggedPlaying as PlaybackState2

/**
 * Runs one task at a time: starting a task or stopping cancels the previous job, and state changes
 * are made while holding lock.
 */
class UnpluggedPlayer(
    private val appContext: Context,
    private val audioEngine: NativeAudioEngine,
    private val modelManager: ModelDownloader2,
    val songLibrary: AudioDownloader,
    val settingsStore: TrackImporter,
    private val cacheStore: TrackStore,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
) {

    internal val state = MutableStateFlow<ProgressStyle>(Idle)
    val publicState = state.asStateFlow()

    /**
     * Besides the saved ensemble, this file stores a library track id under each libraryKey and a
     * JSON string under that key plus ":meta".
     */
    val prefs = appContext
        .getSharedPreferences("unplugged", Context.MODE_PRIVATE)
    /**
     * A missing or unknown saved name makes valueOf throw, and runCatching turns that into GUITAR.
     */
    private val ensembleState = MutableStateFlow(
        runCatching {
            EnsembleType.valueOf(
                prefs.getString("ensemble", null) ?: "",
            )
        }.getOrDefault(EnsembleType.GUITAR),
    )
    val publicEnsembleState = ensembleState.asStateFlow()
    /**
     * Set from the ensemble ordinal once, at construction.
     */
    val ensembleIndex = MutableStateFlow(ensembleState.value.ordinal)

    private var currentJob: Job? = null
    /**
     * Raised by every startTask and stop; a task keeps its own value and acts only while the
     * counter still equals it.
     */
    private val generation = AtomicLong()
    internal val lock = Any()

    /**
     * Volatile so a bridge set on one thread is seen by tasks reading it on the dispatcher.
     */
    @Volatile
    private var callback: PluginBridge? = null

    /**
     * The mediaId, or failing that the source path, of what is playing; it is passed to
     * onUnpluggedStopped and then cleared.
     */
    private var currentKey: String? = null
    /**
     * Rate of the last started playback, reported back when playback stops.
     */
    private var sampleRate = 48_000

    val isReady get() = state.value is PlaybackState2
    /**
     * Failed and Idle count as neither ready nor busy.
     */
    val isBusy get() = state.value is PlaybackState2 || state.value is Rendering

    fun setCallback(i: PluginBridge?) {
        callback = i
    }

    fun downloadYoutube(
        videoId: String,
        title: String,
        artist: String,
        durationMs: Long,
        trackDir: File,
    ) {
        // The ensemble is read now, so a later change of ensemble does not alter this task.
        val cacheKey = "yt|$videoId"
        val ensemble = ensembleState.value
        startTask(title, TaskPhase.Downloading) { gen ->
            PackDownloadTask(this, cacheKey, ensemble, videoId, title, artist, durationMs, trackDir).download(gen)
        }
    }

    /**
     * Returns false without playing when no id above 0 is stored, or when the stored track's file
     * is missing, unreadable or empty. On success it plays the file at the current output rate and
     * reports a render time of 0.
     */
    suspend fun loadCached(
        gen: Long,
        key: String,
        ensemble: EnsembleType,
        sourcePath: String?,
        mediaId: String?,
        label: String,
    ): Boolean {
        val libKey = libraryKey(key, ensemble)
        val libId = prefs.getLong(libKey, 0L).takeIf { it > 0L } ?: return false
        val track = cacheStore.findById(libId)
        val file = track?.filePath
            ?.let(::File)
            ?.takeIf { value -> value.canRead() && value.length() > 0L }
            ?: run {
                // Drops the stale id so the next lookup fails fast instead of rechecking the file.
                prefs.edit().remove(libKey).apply()
                return false
            }

        val metaKey = "$libKey:meta"
        // Malformed JSON becomes null, which gives capo 0, bpm 0 and speed 1.0.
        val meta = prefs.getString(metaKey, null)
            ?.let { value -> runCatching { JSONObject(value) }.getOrNull() }
        // An output rate of 0 or less counts as 48000 here and in every other rate read in this
        // class.
        val rate = audioEngine.getOutputStats().sampleRateHz.takeIf { it > 0 }
            ?: 48_000

        Log.i(
            "DylaUnplugged",
            "\"$label\" unplugged from the library (${file.name})",
        )

        val path = file.path
        val capo = meta?.optInt("capo") ?: 0
        val bpm = meta?.optDouble("bpm")?.toFloat() ?: 0f
        val originalSpeed = meta?.optDouble("speed", 1.0) ?: 1.0
        startPlayback(gen, rate, path, originalSpeed, mediaId, sourcePath, label, capo, bpm, 0.0)
        return true
    }

    suspend fun renderSong(
        gen: Long,
        sourcePath: String,
        mediaId: String?,
        key: String,
        ensemble: EnsembleType,
        title: String,
        artist: String,
        durationMs: Long,
        trackDir: File,
    ) {
        // Kept so isCurrent can see cancellation of this coroutine as well as a change of
        // generation.
        val token = coroutineContext
        if (!UnpluggedNative.isAvailable) {
            postError(gen, "Unplugged isn't in this build")
            return
        }
        if (!isInstalled()) {
            postError(gen, "Download Unplugged first")
            return
        }

        // Captured once; startPlayback compares it with the live rate before playing.
        val rate = audioEngine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48_000
        val source = File(sourcePath)
        if (!source.isFile) {
            postError(gen, "Only songs on this phone can be played unplugged")
            return
        }

        val outDir = File(trackDir, "unplugged").apply { mkdirs() }
        // The rate is part of the name, so a change of output rate leads to a fresh render. The
        // keep file's name leaves the rate out, so there is one library copy per key and ensemble.
        val cacheId = hashKey("unplugged-v3|$key|${ensemble.name}|$rate")
        val out = File(outDir, "$cacheId.wav")
        val keep = File(outDir, "${hashKey("keep|$key|${ensemble.name}")}.opus")
        // Ordinals 0 to 2 map to a title suffix; any higher ordinal throws.
        val suffix = when (ensemble.ordinal) {
            0 -> ""
            1 -> ", piano"
            2 -> ", guitar & piano"
            else -> throw NoWhenBranchMatchedException()
        }
        val displayTitle = "$title (Unplugged$suffix)"
        val sidecar = File("${out.path}.json")
        var capo = 0
        var bpmEstimate = 0f
        var renderSeconds = 0.0
        var playSpeed = 1.0

        // A WAV of 44 bytes or less is only a header, so the render is redone.
        if (out.length() <= 44 || !sidecar.isFile) {
            // Rough memory need in MB: a fixed base plus a share per second of audio.
            val takesRam =
                (durationMs.coerceAtLeast(240_000L) / 1000.0 * 0.95 + 260.0).toLong()
            // Example: a 3-minute song is raised to 240 s, so takesRam is 240 × 0.95 + 260 = 488
            // MB; free RAM above the threshold must then be at least 390.4 MB.
            val memory = ActivityManager.MemoryInfo()
            appContext.getSystemService(ActivityManager::class.java)!!
                .getMemoryInfo(memory)
            val freeRam = memory.availMem - memory.threshold
            if (freeRam / 1_048_576 < takesRam * 0.8) {
                postError(
                    gen,
                    "Not enough free memory right now. Close some apps and try again.",
                )
                return
            }
            // 720000 ms is 12 minutes; this check runs only after the memory check passes.
            if (durationMs > 720_000L) {
                postError(
                    gen,
                    "Songs over 12 minutes can't be played unplugged yet",
                )
                return
            }

            // first throws if the pack lists no file with the expected suffix.
            val pack = modelManager.snapshot().packs["unplugged"]
                ?: run {
                    postError(gen, "Download Unplugged first")
                    return
                }
            val vocals = pack.files
                .first { value -> value.endsWith("/vocals.onnx") }
            val vocalsFile = modelManager.fileFor(vocals)
            val backing = pack.files
                .first { value -> value.endsWith("/accompaniment.onnx") }
            val backingFile = modelManager.fileFor(backing)
            // A handle of 0 means creation failed; the error text then comes from nativeLastError.
            val handle = if (UnpluggedNative.isAvailable) {
                UnpluggedNative.nativeCreate(
                    vocalsFile.path,
                    backingFile.path,
                    3,
                    rate,
                    1,
                    ensemble.ordinal,
                )
            } else {
                0L
            }
            val session = handle.takeIf { it != 0L }
                ?.let { value -> UnpluggedSession().apply { this.handle = value } }
                ?: run {
                    val reason = if (UnpluggedNative.isAvailable) {
                        UnpluggedNative.nativeLastError()
                    } else {
                        UnpluggedNative.message
                    }
                    postError(gen, "Unplugged couldn't start: $reason")
                    return
                }

            // use closes the session whether render returns or throws.
            val result = try {
                session.use {
                    it.render(
                        sourcePath,
                        out.path,
                        RenderOptions(keep.path!!, displayTitle, artist),
                        ProgressListener2(this, token, gen, mediaId),
                    )
                }
            } catch (e: RenderException) {
                // A message of exactly "cancelled", or a task that is no longer current, ends
                // quietly. Other messages are mapped by substring in order, so "too long" wins
                // over "decode".
                val message = e.message
                if (
                    message != "cancelled" && isCurrent(
                        token,
                        this,
                        gen,
                    )
                ) {
                    postError(
                        gen,
                        when {
                            message == null -> "That song couldn't be played unplugged"
                            message.contains("too long") ->
                                "Songs over 12 minutes can't be played unplugged yet"

                            message.contains("no steady beat") ->
                                "This song has no steady beat to play along to"

                            message.contains("decode") -> "That file couldn't be read"
                            else -> "That song couldn't be played unplugged"
                        },
                    )
                }
                return
            }
            renderSeconds = result.elapsedSeconds
            capo = result.capo
            bpmEstimate = result.bpm
            playSpeed = result.speed
            // rtf is render time over audio time; for example 30 s for 200 s of audio logs 0.15,
            // and 0 is logged when the audio length is 0.
            Log.i(
                "DylaUnplugged",
                String.format(
                    "rendered \"%s\" in %.1f s (rtf %.2f): %s",
                    title,
                    renderSeconds,
                    if (result.audioSeconds > 0.0) renderSeconds / result.audioSeconds else 0.0,
                    result.summary,
                ),
            )
            // A WAV longer than 44 bytes plus this sidecar lets the next call skip rendering.
            sidecar.writeText(
                JSONObject()
                    .put("capo", capo)
                    .put("bpm", bpmEstimate.toDouble())
                    .put("speed", playSpeed)
                    .toString(),
            )
            if (result.libraryError.isEmpty() && keep.length() > 0) {
                val libKey = libraryKey(key, ensemble)
                // Launched as its own job in scope rather than inside currentJob, so stop does not
                // cancel the library import.
                scope.launch(dispatcher) {
                    ImportCallback(displayTitle, artist, this@UnpluggedPlayer, keep, durationMs, libKey, result.capo, result.bpm, result.speed).invoke(this)
                }
            } else if (result.libraryError.isNotEmpty()) {
                Log.w("DylaUnplugged", "no library copy: ${result.libraryError}")
            }

            // Keep only the three most recently used renders.
            outDir.listFiles { file -> file.name.endsWith(".wav") }
                ?.sortedWith(compareByDescending<File> { it.lastModified() })
                ?.drop(3)
                ?.forEach(
                    action = {
                        it.delete()
                        File("${it.path}.json").delete()
                    },
                )
        } else {
            // An unreadable sidecar keeps the defaults; touching the WAV keeps it among the three
            // newest, so cleanup does not delete it.
            runCatching { JSONObject(sidecar.readText()) }.getOrNull()?.let {
                capo = it.optInt("capo")
                bpmEstimate = it.optDouble("bpm").toFloat()
                playSpeed = it.optDouble("speed", 1.0)
            }
            out.setLastModified(System.currentTimeMillis())
        }

        // Rendering can take long, so this check catches a stop or newer task before playback
        // starts.
        if (!isCurrent(token, this, gen)) {
            return
        }
        val path = out.path
        // The source path is passed on only when there is no mediaId, so currentKey becomes
        // whichever one is present.
        val playable = if (mediaId == null) sourcePath else null
        startPlayback(gen, rate, path, playSpeed, mediaId, playable, title, capo, bpmEstimate, renderSeconds)
    }

    /**
     * Switches to the main thread and, under lock, plays only if the generation still matches, the
     * output rate is unchanged and the bridge accepts the file. Any failure goes through
     * postError, which takes the same lock again; JVM monitors are reentrant, so this does not
     * deadlock.
     */
    private suspend fun startPlayback(
        gen: Long,
        rate: Int,
        path: String,
        speed: Double,
        mediaId: String?,
        sourcePath: String?,
        title: String,
        capo: Int,
        bpm: Float,
        renderSeconds: Double,
    ) {
        withContext(Dispatchers.Main.immediate) {
            synchronized(lock) {
                if (generation.get() == gen) {
                    // Example: a render made at 48000 Hz while the output now runs at 44100 Hz is
                    // refused.
                    if ((audioEngine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48_000) != rate) {
                        postError(gen, "The audio output changed; try again")
                        return@synchronized
                    }
                    // The player the decks belong to plays the rendering.
                    if (callback?.playAtRate(path, rate, speed) != true) {
                        postError(gen, "That song couldn't be played unplugged")
                        return@synchronized
                    }
                    sampleRate = rate
                    currentKey = mediaId ?: sourcePath
                    state.value = PlaybackState2(title, path, capo, bpm, speed, renderSeconds)
                }
            }
        }
    }

    /**
     * Stops current playback with notify, cancels any running job, takes a new generation and
     * shows Rendering at progress 0, then launches block with that generation.
     */
    fun startTask(
        label: String,
        phase: TaskPhase,
        block: suspend (Long) -> Unit,
    ) {
        val gen: Long
        synchronized(lock) {
            // stop raises the generation as well, so the value taken just below is the later one.
            if (isReady) {
                stop(notify = true)
            }
            currentJob?.cancel()
            gen = generation.incrementAndGet()
            state.value = Rendering(label, phase, 0f)
        }
        currentJob = scope.launch(dispatcher) {
            block(gen)
        }
    }

    /**
     * Raising the generation turns every pending postError and startPlayback of the old task into
     * a no-op.
     */
    fun stop(notify: Boolean) {
        synchronized(lock) {
            generation.incrementAndGet()
            currentJob?.cancel()
            currentJob = null
            // Checked before state becomes Idle, so the bridge is told only when something was
            // actually playing.
            if (isReady && notify) {
                callback?.onUnpluggedStopped(sampleRate, currentKey)
            }
            currentKey = null
            state.value = Idle
        }
    }

    fun isInstalled(): Boolean =
        modelManager.isInstalled("unplugged")

    /**
     * Returns null when the pack is already installed. With KEEP, existing unfinished work under
     * the same unique name stays and this request is dropped; failed attempts are retried with
     * exponential backoff starting at 30 s.
     */
    fun enqueueModelDownload(): Operation? {
        if (isInstalled()) {
            return null
        }
        val request = OneTimeWorkRequestBuilder<ModelDownloadWorker>()
            .setInputData(workDataOf("packs" to arrayOf("unplugged"), "title" to "Unplugged"))
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build(),
            )
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        return WorkManager.getInstance(appContext).enqueueUniqueWork(
            "voice-models:unplugged",
            ExistingWorkPolicy.KEEP,
            request,
        )
    }

    fun observeInstalled(): Flow<Boolean> {
        val packIds = listOf("unplugged")
        val works = WorkManager.getInstance(appContext).getWorkInfosForUniqueWorkFlow(
            "voice-models:unplugged",
        )
        // The combined values are ignored: each emission from either source triggers a fresh
        // isInstalled query, and distinctUntilChanged passes on only real changes.
        return combine(
            modelManager.state,
            works,
        ) { _, _ -> packIds.all { modelManager.isInstalled(it) } }
            .distinctUntilChanged()
            .flowOn(Dispatchers.IO)
    }

    /**
     * Sets Failed only for the current generation, so errors from a superseded task never
     * overwrite newer state.
     */
    fun postError(
        gen: Long,
        body: String,
    ) {
        synchronized(lock) {
            if (generation.get() == gen) {
                state.value = Failed(body)
            }
        }
    }

    companion object {
        /**
         * Lowercase hex of the SHA-256 digest, cut to 32 characters, which is the first 16 bytes.
         */
        fun hashKey(value: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(value.toByteArray(Charsets.UTF_8))
            return digest.joinToString("") { "%02x".format(it) }
                .take(32)
        }

        /**
         * The "v3|" tag and the "lib:" prefix keep these keys apart from the render file names
         * made from "unplugged-v3|" and "keep|".
         */
        fun libraryKey(key: String, ensemble: EnsembleType): String =
            "lib:${hashKey("v3|$key|${ensemble.name}")}"

        fun cancelAndStop(body: UnpluggedPlayer) {
            body.stop(notify = true)
        }

        /**
         * Both conditions must hold: the coroutine has not been cancelled and no stop or newer
         * task has raised the generation.
         */
        fun isCurrent(context: CoroutineContext, body: UnpluggedPlayer, gen: Long): Boolean =
            context.isActive && body.generation.get() == gen
    }
}
