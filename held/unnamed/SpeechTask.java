/*
 * Renders one speech request to audio and plays it, reporting through events posted to the
 * synthesizer's Handler. The kind byte picks the engine: 0 uses a KokoroSynthesizer at a fixed
 * 24000 Hz, and any other value uses a VoiceSynthesizer at its own sample rate. Both paths skip
 * blank lines, render the rest to PCM, lay the clips out on a Timeline with silence between them,
 * post the duration, play through a SpeechPlayer, then post completion. The task keeps the
 * generation it was created for and returns early once the synthesizer's shared AtomicLong counter
 * holds a different value.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class SpeechTask implements Runnable {
    /**
     * Selects the branch in run(): 0 takes the KokoroSynthesizer path, and every other value takes
     * the VoiceSynthesizer path.
     */
    public final byte kind;
    public final Object speaker;
    /**
     * Compared against the synthesizer's generation counter before each unit of work; any mismatch
     * makes run() return with nothing more done.
     */
    public final long generation;
    public final List segments;
    /**
     * Cast in run() to KokoroSettings for kind 0 or CodecEntry otherwise, so the caller must pass
     * the type matching kind or the cast throws.
     */
    public final Enum settings;
    public final float speed;
    public final Object listener;
    public final Function1 callback;

    public SpeechTask(Object speaker, long generation, List segments, Enum settings, float speed, Object listener, Function1 callback, byte kind)
    {
        this.kind = kind;
        this.speaker = speaker;
        this.generation = generation;
        this.segments = segments;
        this.settings = settings;
        this.speed = speed;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // The local names here do not follow the fields: speedVal holds the settings,
                // listenerVal the speed, and callbackVal the listener.
                KokoroSynthesizer synth = (KokoroSynthesizer) this.speaker;
                long speakerId = this.generation;
                ArrayList segs = (ArrayList) this.segments;
                KokoroSettings speedVal = (KokoroSettings) this.settings;
                float listenerVal = this.speed;
                MessageClient callbackVal = (MessageClient) this.listener;
                ResultCallback func = (ResultCallback) this.callback;

                try {
                    AtomicLong generationCounter = synth.generation;
                    Handler handler = synth.mainHandler;
                    // a newer request has replaced this one
                    if (generationCounter.get() != speakerId) {
                        return;
                    }

                    // An empty list fails right away, so the outer handler can report it instead
                    // of playing nothing.
                    if (segs.isEmpty()) {
                        throw new SynthesisException("Nothing to speak");
                    }

                    VoiceModel model = synth.loadModel(speedVal);
                    ArrayList<RenderedLine> audioSegments = new ArrayList<>(segs.size());
                    Iterator segmentIterator = segs.iterator();
                    int segmentIndex = 0;

                    while (segmentIterator.hasNext()) {
                        // The index advances for blank segments too, so each segment's index stays
                        // equal to its position in segs; this is what lets the span loop below
                        // look up breakAfter with segs.get(lineIndex).
                        int nextIndex = segmentIndex + 1;
                        TextSegment segment = (TextSegment) segmentIterator.next();
                        if (generationCounter.get() != speakerId) {
                            return;
                        }

                        String clean = StringsKt.trim(segment.text).toString();
                        if (clean.length() != 0) {
                            // Speaker ids are clamped to 0..1 for this engine, so 3 becomes 1 and
                            // -1 becomes 0.
                            int lineSpeaker = RangesKt.coerceIn(segment.speaker, 0, 1);
                            // tokenize yields a list of chunks, each a list of phoneme arrays;
                            // each chunk is synthesized on its own, so one segment can produce
                            // several RenderedLine entries sharing the same segmentIndex.
                            Iterator chunkIterator = KokoroSynthesizer.tokenize(model, clean, speedVal.language).iterator();

                            while (chunkIterator.hasNext()) {
                                Iterable chunk = (List) chunkIterator.next();
                                if (generationCounter.get() != speakerId) {
                                    return;
                                }

                                ArrayList<PhonemeChunk> phonemeChunks = new ArrayList<>(CollectionsKt.h(chunk));
                                Iterator tokenIterator = chunk.iterator();
                                while (tokenIterator.hasNext()) {
                                    long[] phonemes = (long[]) tokenIterator.next();
                                    phonemeChunks.add(new PhonemeChunk(phonemes, lineSpeaker, false));
                                }

                                // The generation is passed down as well, and a null result is
                                // treated here as cancellation and turned into an error.
                                float[] pcm = synth.synthesize(model, phonemeChunks, listenerVal, speakerId);
                                if (pcm == null) {
                                    throw new SynthesisException("Kokoro speech was cancelled while preparing the bulletin");
                                }

                                audioSegments.add(new RenderedLine(segmentIndex, pcm));
                            }
                        }

                        segmentIndex = nextIndex;
                    }

                    // Reached when every segment was blank or produced no chunks.
                    if (audioSegments.isEmpty()) {
                        throw new SynthesisException("Kokoro could not pronounce this bulletin. Try an Android voice.");
                    }

                    ArrayList<AudioSpan> spans = new ArrayList<>(CollectionsKt.h(audioSegments));
                    int lineCount = audioSegments.size();
                    for (int i = 0; i < lineCount; i++) {
                        RenderedLine line = audioSegments.get(i);
                        int lineIndex = line.lineIndex;
                        // Each span records the clip length in samples, its source line, and that
                        // line's breakAfter flag, which buildSegmentLayout uses when spacing the
                        // clips.
                        spans.add(new AudioSpan(line.pcm.length, lineIndex, ((TextSegment) segs.get(lineIndex)).breakAfter));
                    }

                    // Kokoro renders at 24 kHz; lines are separated by 110-180 ms
                    Timeline timeline = AppUtils.buildSegmentLayout(spans, 2640, 4320);
                    // Integer division gives whole milliseconds at 24 kHz, with a floor of one
                    // second: 48000 samples give 2000 ms, while 12000 samples give 500 ms, which
                    // is raised to 1000.
                    long durationMs = RangesKt.coerceAtLeast(timeline.totalSamples * 1000L / 24000L, 1000L);
                    if (generationCounter.get() != speakerId) {
                        return;
                    }

                    // The duration is posted before playback starts, and only if the request is
                    // still current at this point.
                    DurationEvent alignment = new DurationEvent(synth, speakerId, callbackVal, durationMs, (byte) 0);
                    handler.post(alignment);

                    try {
                        // lets the compiler accept the SpeechException catch below
                        if (false) {
                            throw (SpeechException) null;
                        }
                        SpeechPlayer player = new SpeechPlayer(24000);
                        ArrayList<float[]> pcmLines = new ArrayList<>(CollectionsKt.h(audioSegments));
                        int pcmCount = audioSegments.size();
                        for (int i = 0; i < pcmCount; i++) {
                            pcmLines.add(audioSegments.get(i).pcm);
                        }

                        player.speak(pcmLines, timeline,
                                new ChunkReadyCallback(synth, speakerId, (byte) 0),
                                new DispatchFunction((byte) 0, synth),
                                new PlaybackResultCallback(synth, speakerId, func, (byte) 1));
                    } catch (SpeechException cause) {
                        String message = cause.getMessage();
                        // A SpeechException without a message is replaced by the fallback text.
                        throw new SynthesisException(message == null ? "Speech playback failed" : message);
                    }

                    // Posted only after speak returns without throwing.
                    handler.post(new CompletionEvent(synth, speakerId, callbackVal, (byte) 0));
                } catch (Exception err) {
                    // Exception handling and the error catches below each post a different event,
                    // so the listener can tell a failure, a linkage error and memory exhaustion
                    // apart.
                    synth.mainHandler.post(new FailureEvent(synth, speakerId, callbackVal, err, (byte) 0));
                } catch (LinkageError error) {
                    synth.mainHandler.post(new CompletionEvent(synth, speakerId, callbackVal, (byte) 1));
                } catch (OutOfMemoryError error) {
                    // Models are released before the low-memory event is posted, and that event
                    // also carries the settings that were in use.
                    synth.releaseModels();
                    synth.mainHandler.post(new LowMemoryEvent(synth, speakerId, callbackVal, speedVal, (byte) 0));
                }
                return;
            }

            default: {
                // As in the Kokoro branch, speedVal holds the settings, listenerVal the speed and
                // callbackVal the listener; the segment list is read straight from the field
                // without a cast.
                VoiceSynthesizer synth = (VoiceSynthesizer) this.speaker;
                long speakerId = this.generation;
                CodecEntry speedVal = (CodecEntry) this.settings;
                float listenerVal = this.speed;
                MessageClient callbackVal = (MessageClient) this.listener;
                ResultCallback func = (ResultCallback) this.callback;

                try {
                    AtomicLong generationCounter = synth.generation;
                    Handler handler = synth.mainHandler;
                    // a newer request has replaced this one
                    if (generationCounter.get() != speakerId) {
                        return;
                    }

                    if (segments.isEmpty()) {
                        throw new PiperException("Nothing to speak");
                    }

                    // Unlike the Kokoro path, models are prepared here without a result being
                    // kept; later calls go through synth directly.
                    synth.prepareModels(speedVal);
                    ArrayList<PiperRenderedLine> renderedLines = new ArrayList<>(segments.size());
                    // Start time for the real-time-factor log below; elapsedRealtime is monotonic,
                    // so clock changes do not skew it.
                    long startMillis = SystemClock.elapsedRealtime();
                    Iterator lineIterator = segments.iterator();
                    int index = 0;

                    while (lineIterator.hasNext()) {
                        int nextIndex = index + 1;
                        VoicedLine line = (VoicedLine) lineIterator.next();
                        if (generationCounter.get() != speakerId) {
                            return;
                        }

                        String phonemes = StringsKt.trim(line.text).toString();
                        if (phonemes.length() != 0) {
                            // Multi-speaker models accept ids 0..2; single-speaker models always
                            // get 0, whatever the line asks for.
                            int lineSpeaker = speedVal.multiSpeaker ? RangesKt.coerceIn(line.speaker, 0, 2) : 0;
                            // Speed is clamped per line to 0.8..1.2, so 1.5 becomes 1.2 and 0.5
                            // becomes 0.8.
                            float lineSpeed = RangesKt.coerceIn(listenerVal, 0.8F, 1.2F);
                            float[] samples = synth.generateSamples(speakerId, phonemes, lineSpeaker, lineSpeed);
                            // A null result ends the task quietly, with no error event, unlike the
                            // Kokoro path which throws.
                            if (samples == null) {
                                return;
                            }

                            renderedLines.add(new PiperRenderedLine(index, samples));
                        }

                        index = nextIndex;
                    }

                    long synthesisMillis = SystemClock.elapsedRealtime() - startMillis;
                    if (renderedLines.isEmpty()) {
                        throw new PiperException("Piper returned no speech");
                    }

                    int renderedCount = renderedLines.size();
                    long totalSamples = 0L;
                    for (int i = 0; i < renderedCount; i++) {
                        totalSamples += (long) renderedLines.get(i).pcm.length;
                    }

                    // Integer division truncates, so a very short result can round to 0 ms; the
                    // log line below floors it at 1 to avoid dividing by zero.
                    long audioMillis = totalSamples * 1000L / synth.sampleRate;
                    double synthesisTime = synthesisMillis;
                    // real-time factor: synthesis time relative to produced audio length
                    Log.i("DylaPiper", "synth " + synthesisMillis + "ms for " + audioMillis + "ms audio (rtf="
                            + String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(synthesisTime
                            / RangesKt.coerceAtLeast(audioMillis, 1L))}, 1))
                            + ") lines=" + renderedLines.size());

                    int sampleRate = synth.sampleRate;
                    ArrayList<AudioSpan> spans = new ArrayList<>(CollectionsKt.h(renderedLines));
                    for (int i = 0; i < renderedCount; i++) {
                        PiperRenderedLine rendered = renderedLines.get(i);
                        int lineIndex = rendered.lineIndex;
                        spans.add(new AudioSpan(rendered.pcm.length, lineIndex, ((VoicedLine) segments.get(lineIndex)).breakAfter));
                    }

                    // lines are separated by 110-180 ms of silence
                    Timeline timeline = AppUtils.buildSegmentLayout(spans, sampleRate * 110 / 1000, sampleRate * 180 / 1000);
                    // Same rule as the Kokoro path, using the model's rate: 44100 samples at 22050
                    // Hz give 2000 ms, and anything under a second is raised to 1000.
                    long durationMs = RangesKt.coerceAtLeast(timeline.totalSamples * 1000L / sampleRate, 1000L);
                    // Last generation check; after this the duration is posted and playback
                    // proceeds without further checks.
                    if (generationCounter.get() != speakerId) {
                        return;
                    }

                    RunnableTask durationTask = new RunnableTask(synth, speakerId, callbackVal, durationMs);
                    handler.post(durationTask);

                    try {
                        // lets the compiler accept the SpeechException catch below
                        if (false) {
                            throw (SpeechException) null;
                        }
                        SpeechPlayer player = new SpeechPlayer(sampleRate);
                        ArrayList<float[]> pcmLines = new ArrayList<>(CollectionsKt.h(renderedLines));
                        for (int i = 0; i < renderedCount; i++) {
                            pcmLines.add(renderedLines.get(i).pcm);
                        }

                        player.speak(pcmLines, timeline,
                                new ChunkReadyCallback(synth, speakerId, (byte) 2),
                                new DispatchFunction((byte) 8, synth),
                                new PlaybackResultCallback(synth, speakerId, func, (byte) 4));
                    } catch (SpeechException cause) {
                        String message = cause.getMessage();
                        // The message of the playback exception is kept when present, otherwise
                        // the fallback text is used.
                        throw new PiperException(message != null ? message : "Speech playback failed");
                    }

                    handler.post(new PiperTask(synth, speakerId, callbackVal, (byte) 0));
                } catch (Exception err) {
                    // PiperTask is posted with tag 0 on success, 1 for a LinkageError and 2 after
                    // models are released on OutOfMemoryError, while ordinary exceptions go to
                    // PiperErrorTask with the cause.
                    synth.mainHandler.post(new PiperErrorTask(synth, speakerId, callbackVal, err));
                } catch (LinkageError error) {
                    synth.mainHandler.post(new PiperTask(synth, speakerId, callbackVal, (byte) 1));
                } catch (OutOfMemoryError error) {
                    synth.releaseModels();
                    synth.mainHandler.post(new PiperTask(synth, speakerId, callbackVal, (byte) 2));
                }
                return;
            }
        }
    }
}
