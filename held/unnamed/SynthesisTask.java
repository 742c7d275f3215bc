/*
 * Runs one text-to-speech request as a Runnable. It loads the voice model, phonemizes the text
 * into voiced chunks, synthesizes PCM, plays it, and posts start, completion, cancel or error
 * tasks to the engine's handler. The engine's activeRequestId is checked before any work and again
 * after synthesis, so a request that is no longer active returns without posting anything. The
 * engine's voiceAlternation counter is shared across requests and is advanced here.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class SynthesisTask implements Runnable {
    public final KokoroEngine synthesizer;
    public final long requestId;
    public final KokoroSettings quality;
    /**
     * Filled from the usesPausing argument. It has an effect only when the language is Quality82M.
     */
    public final boolean applyQualityLimit;
    public final String text;
    public final float speed;
    public final ConfigurableHolder callback;

    public SynthesisTask(
            KokoroEngine kokoroSynthesizer,
            long requestId,
            KokoroSettings kokoroLanguage,
            boolean usesPausing,
            String text,
            float speed,
            ConfigurableHolder callback) {
        this.synthesizer = kokoroSynthesizer;
        this.requestId = requestId;
        this.quality = kokoroLanguage;
        this.applyQualityLimit = usesPausing;
        this.text = text;
        this.speed = speed;
        this.callback = callback;
    }

    @Override
    public void run() {
        KokoroEngine s = this.synthesizer;
        long requestId = this.requestId;
        KokoroSettings language = this.quality;
        float speed = this.speed;
        ConfigurableHolder cb = this.callback;
        try {
            // A request that is no longer the engine's active one is dropped before the model
            // loads.
            if (s.activeRequestId.get() != requestId) {
                return;
            }

            KokoroVoiceModel voice = s.loadVoiceModel(language);

            // Sentence splitting and voice alternation apply only when the flag is set and the
            // language is Quality82M. Otherwise the whole text is one item and every chunk uses
            // voice 0.
            boolean isQuality = applyQualityLimit && language == KokoroSettings.Quality82M;
            Iterable<String> sentences = isQuality
                    ? TextSnippets.splitAtSentence(text)
                    : CollectionsKt.listOf(text);

            // Alternates the starting voice between successive requests
            int voiceOffset = isQuality ? s.voiceAlternation++ & 1 : 0;
            // Collects the chunks of all sentences in order; this list is what synthesize
            // receives.
            ArrayList<VoicedChunk> list = new ArrayList<>();

            int i = 0;
            int j = 0;
            for (String sentence : sentences) {
                ArrayList<long[]> chunks = ((Phonemizer) voice.phonemizer).phonemize(language.languageCode, sentence);
                if (chunks != null) {
                    ArrayList<VoicedChunk> voicedPhonemeChunks = new ArrayList<>(CollectionsKt.h(chunks));
                    int k = 0;
                    for (long[] chunk : chunks) {
                        int voiceIdx = 0;
                        if (isQuality) {
                            // i counts sentences, so all chunks of one sentence share a voice.
                            // With offset 1, sentences 0, 1 and 2 get voices 1, 0 and 1.
                            voiceIdx = ((i + voiceOffset) & 1);
                        }
                        // True for the first chunk of every sentence except the first sentence.
                        boolean isFirstOfSentence = j > 0 && k == 0;
                        voicedPhonemeChunks.add(new VoicedChunk(chunk, voiceIdx, isFirstOfSentence));
                        k++;
                    }
                    CollectionsKt.d(list, voicedPhonemeChunks);
                } else {
                    // An unphonemizable sentence aborts the whole request. The Exception handler
                    // below posts it as an error.
                    throw new KokoroException("Kokoro does not support the pronunciation of this line. Choose an Android voice for wider pronunciation support.");
                }
                j++;
                i++;
            }

            // The chunk count across all sentences must be from 1 to 24. For example, three
            // sentences of 10 chunks each give 30 and are rejected.
            if (list.isEmpty() || list.size() > 24) {
                throw new KokoroException("This introduction is too long");
            }

            float[] pcm = s.synthesize(voice, list, speed, requestId);

            // A null result ends the request with no callback posted.
            if (pcm == null) {
                return;
            }

            // Rechecked because synthesis can outlast the request's turn as the active one.
            if (s.activeRequestId.get() != requestId) {
                return;
            }

            // Duration in milliseconds at 24 kHz
            long durationMs = (pcm.length * 1000L) / 24000L;

            // Example: 48000 samples give 48000000 / 24000 = 2000 ms. The start task is posted
            // before playPcm is called, and the completion task only after it returns.
            s.handler.post(new ConditionalRunnable(s, requestId, cb, durationMs, (byte) 1));
            s.playPcm(requestId, pcm);
            s.handler.post(new KokoroCompleteTask(s, requestId, cb, (byte) 2));

        } catch (OutOfMemoryError e) {
            // Resources are released before the cancel task is posted. That task carries the
            // language.
            s.releaseResources();
            s.handler.post(new KokoroCancelTask(s, requestId, cb, language, (byte) 1));
        } catch (LinkageError e) {
            // A LinkageError is reported through the completion task with code 3, not as an error.
            s.handler.post(new KokoroCompleteTask(s, requestId, cb, (byte) 3));
        } catch (Exception e) {
            s.handler.post(new KokoroErrorTask(s, requestId, cb, e, (byte) 1));
        }
    }
}
