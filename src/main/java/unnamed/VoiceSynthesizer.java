/*
 * Turns text into speech samples with offline VITS models: one main voice, piperTts, and two extra
 * voices, ryanTts and lessacTts, built from files that SurfaceKt.loadModelPaths finds for a voice
 * source. prepareModels must run for a request before generateSamples can use its voice, and it
 * reuses cached models until the voice source changes or missing extras force a reload. The
 * generation counter links stopping and synthesis: stopPlayback bumps it, and generateSamples
 * returns null when the value its caller passed no longer matches. cancelGeneration queues its
 * follow-up on a single-thread executor, and audioTrack is touched under voiceLock.
 */
package unnamed;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.k2fsa.sherpa.onnx.GeneratedAudio;
import com.k2fsa.sherpa.onnx.OfflineTts;
import com.k2fsa.sherpa.onnx.OfflineTtsConfig;
import com.k2fsa.sherpa.onnx.OfflineTtsModelConfig;
import com.k2fsa.sherpa.onnx.OfflineTtsVitsModelConfig;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.ranges.RangesKt;

public final class VoiceSynthesizer {
    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so queued tasks run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new WorkerThreadFactory((byte) 2));
    public final AtomicLong generation = new AtomicLong();
    public final AtomicLong cancelCount = new AtomicLong();
    public final Object voiceLock = new Object();

    public AudioTrack audioTrack;
    /**
     * volatile so the null written by cancelGeneration is seen by other threads.
     */
    public volatile CodecEntry currentRequest;
    /**
     * 16000 until prepareModels builds the main voice and takes its rate, raised to at least 8000.
     */
    public int sampleRate = 16_000;

    public OfflineTts piperTts;
    public OfflineTts ryanTts;
    public OfflineTts lessacTts;
    public PreparedModelPaths voiceFiles;
    public CodecKind voiceSource;

    public VoiceSynthesizer(Context context) {
        this.context = context;
    }

    public static OfflineTts createTts(File model, File tokens, File dataDir) {
        OfflineTtsVitsModelConfig vits = new OfflineTtsVitsModelConfig();
        vits.setModel(model.getAbsolutePath());
        vits.setLexicon("");
        vits.setTokens(tokens.getAbsolutePath());
        vits.setDataDir(dataDir.getAbsolutePath());
        vits.setDictDir("");

        OfflineTtsModelConfig modelConfig = new OfflineTtsModelConfig();
        modelConfig.setVits(vits);
        modelConfig.setNumThreads(2);
        modelConfig.setDebug(false);
        modelConfig.setProvider("cpu");

        OfflineTtsConfig config = new OfflineTtsConfig();
        config.setModel(modelConfig);
        config.setMaxNumSentences(64);
        config.setSilenceScale(0.2f);
        return new OfflineTts(null, config);
    }

    public final void stopPlayback() {
        // The counter is bumped before the track stops, so a synthesis already running sees a
        // mismatch and returns null.
        generation.incrementAndGet();
        synchronized (voiceLock) {
            AudioTrack track = audioTrack;
            if (track != null) {
                try {
                    // pause then flush drops audio still queued in the track instead of letting it
                    // play out.
                    track.pause();
                    track.flush();
                } catch (Throwable th) {
                    // failures while stopping the track are ignored
                }
            }
        }
    }

    public final void releaseModels() {
        // Each release has its own try so one failure does not keep the others alive; the fields
        // are cleared afterwards either way.
        try {
            OfflineTts offlineTts = piperTts;
            if (offlineTts != null) {
                offlineTts.release();
            }
        } catch (Throwable th) {
            // release failures are ignored
        }
        try {
            OfflineTts offlineTts2 = ryanTts;
            if (offlineTts2 != null) {
                offlineTts2.release();
            }
        } catch (Throwable th2) {
            // release failures are ignored
        }
        try {
            OfflineTts offlineTts3 = lessacTts;
            if (offlineTts3 != null) {
                offlineTts3.release();
            }
        } catch (Throwable th3) {
            // release failures are ignored
        }
        piperTts = null;
        ryanTts = null;
        lessacTts = null;
        voiceFiles = null;
        voiceSource = null;
    }

    public final void prepareModels(CodecEntry voiceProfileId) {
        try {
            boolean z = voiceProfileId.needsExtraVoices();
            // A different voice source invalidates every loaded model.
            if (voiceSource != voiceProfileId.getVoiceSource()) {
                releaseModels();
            }

            PreparedModelPaths aVar = voiceFiles;
            // Paths are reloaded when none are cached, the source differs, or extras are needed
            // but the cached paths lack them: paths loaded earlier without extras have a null Ryan
            // model, so a request needing extras reloads them with z true.
            if (aVar == null || (voiceSource != voiceProfileId.getVoiceSource()) || (z && (aVar.getRyanModel() == null || aVar.getLessacModel() == null))) {
                releaseModels();
                aVar = SurfaceKt.loadModelPaths(context, voiceProfileId.getVoiceSource(), z);
                voiceFiles = aVar;
                voiceSource = voiceProfileId.getVoiceSource();
            }

            if (piperTts == null) {
                OfflineTts createTts = createTts(aVar.getAmyModel(), aVar.getAmyTokens(), aVar.getDataDir());
                piperTts = createTts;
                // A model reporting 22050 sets sampleRate to 22050; one reporting 0 sets 8000.
                sampleRate = RangesKt.coerceAtLeast(createTts.sampleRate(), 8000);
            }
            // Extra voices are built only when z is true; missing files throw PiperException and
            // leave the models built so far in place.
            if (z && ryanTts == null) {
                File ryanModel = aVar.getRyanModel();
                if (ryanModel == null) {
                    throw new PiperException("Ryan voice missing");
                }
                File ryanTokens = aVar.getRyanTokens();
                if (ryanTokens == null) {
                    throw new PiperException("Ryan tokens missing");
                }
                ryanTts = createTts(ryanModel, ryanTokens, aVar.getDataDir());
            }
            if (z && lessacTts == null) {
                File lessacModel = aVar.getLessacModel();
                if (lessacModel == null) {
                    throw new PiperException("Lessac voice missing");
                }
                File lessacTokens = aVar.getLessacTokens();
                if (lessacTokens == null) {
                    throw new PiperException("Lessac tokens missing");
                }
                lessacTts = createTts(lessacModel, lessacTokens, aVar.getDataDir());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void cancelGeneration() {
        // Clears the request, counts the cancel, stops playback, then queues task 23 behind
        // anything already on the executor.
        currentRequest = null;
        cancelCount.incrementAndGet();
        stopPlayback();
        executor.execute(new QueuedTask((byte) 23, this));
    }

    public final float[] generateSamples(long amount, String model, int voice, float speed) {
        try {
            OfflineTts piperTts;
            // voice 1 picks Ryan, 2 picks Lessac and any other value Piper; a voice not yet
            // prepared throws PiperException.
            if (voice == 1) {
                piperTts = ryanTts;
                if (piperTts == null) {
                    throw new PiperException("Ryan is not ready");
                }
            } else if (voice == 2) {
                piperTts = lessacTts;
                if (piperTts == null) {
                    throw new PiperException("Lessac is not ready");
                }
            } else {
                piperTts = this.piperTts;
                if (piperTts == null) {
                    throw new PiperException("Piper is not ready");
                }
            }
            // Speaker id 0 is passed; speed goes through unchanged.
            GeneratedAudio audio = piperTts.generate(model, 0, speed);
            // a newer request superseded this one while generating
            if (generation.get() != amount) {
                return null;
            }
            float[] samples = audio.getSamples();
            if (samples.length == 0) {
                throw new PiperException("Piper returned empty speech");
            }
            // Peak is the largest absolute sample: for {0.000001, -0.000004} it is 0.000004, below
            // 1e-5, so the speech is rejected as silent.
            float peak = 0.0f;
            for (float sample : samples) {
                peak = Math.max(peak, Math.abs(sample));
            }
            if (peak < 1.0E-5f) {
                throw new PiperException("Piper returned silent speech");
            }
            return samples;
        } catch (Throwable thrown) {
            // Rethrows PiperException and any other failure as it is.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
