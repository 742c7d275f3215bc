/*
 * Works out which voice packs a voice id needs and, when they are missing, schedules one
 * background download job for them; it also falls back to a default voice id when a chosen voice
 * lacks its packs. voicePacksFor drives every path: a codec entry yields a base pack plus one or
 * three per-voice packs, one voice quality yields a single pack, and any other id yields an empty
 * list. The injected checker answers whether a pack list is present.
 */
package unnamed;

import android.content.Context;

import com.garmetix.playback.models.ModelDownloadWorker;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class VoiceDownloadManager {
    public final Context context;
    public final ModelDownloader2 voicePackChecker;

    public VoiceDownloadManager(Context context, ModelDownloader2 modelDownloader2) {
        modelDownloader2.getClass();
        this.context = context;
        this.voicePackChecker = modelDownloader2;
    }

    public final void downloadVoicePacks(String str) {
        List voicePacksFor = voicePacksFor(str);
        // Nothing is scheduled when the id needs no packs or when the checker's hasPacks returns
        // true for them.
        if (!voicePacksFor.isEmpty() && !this.voicePackChecker.hasPacks(voicePacksFor)) {
            OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(ModelDownloadWorker.class);
            Pair packsPair = new Pair("packs", voicePacksFor.toArray(new String[0]));
            CodecEntry entry = CodecEntry.Companion.findByName(str);
            String title;
            // The job title comes from the codec entry, then the voice quality, then the plain
            // word "voice".
            if (entry != null) {
                title = entry.title;
            } else {
                VoiceQuality quality = VoiceQuality.Companion.fromId(str);
                title = quality != null ? quality.title : "voice";
            }
            Pair[] pairs = {packsPair, new Pair("title", title)};
            InputDataBuilder inputData = new InputDataBuilder((byte) 0);
            for (int i = 0; i < 2; i++) {
                Pair pair = pairs[i];
                String str2 = (String) pair.getFirst();
                Object second = pair.getSecond();
                // put takes the value first and the key second.
                inputData.put(second, str2);
            }
            OneTimeWorkRequest.Builder withData = requestBuilder.setInputData(inputData.build());
            NetworkType networkType = NetworkType.CONNECTED;
            // The job waits for a connected network and retries with exponential backoff starting
            // at 30 seconds.
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(networkType).build();
            OneTimeWorkRequest.Builder withConstraints = withData.setConstraints(constraints);
            BackoffPolicy backoffPolicy = BackoffPolicy.EXPONENTIAL;
            OneTimeWorkRequest request = withConstraints.setBackoffCriteria(backoffPolicy, 30L, TimeUnit.SECONDS).build();
            WorkManager enqueuer = WorkManager.getInstance(this.context);
            enqueuer.getClass();
            // The unique name is derived from the pack list and uses KEEP, so another request for
            // the same packs while that work is still pending does not start a second job.
            enqueuer.enqueueUniqueWork(UniqueNames.fromList(voicePacksFor), ExistingWorkPolicy.KEEP, request);
        }
    }

    public final String resolveVoiceOrDefault(String str) {
        // Null passes through unchanged; an id whose packs are present is kept, and any other id
        // falls back to the fixed default id.
        if (str == null || hasVoicePacks(str)) {
            return str;
        }
        return "dyla:koko-7m";
    }

    public final boolean hasVoicePacks(String str) {
        return this.voicePackChecker.hasPacks(voicePacksFor(str));
    }

    public static List voicePacksFor(String str) {
        CodecEntry findByName = CodecEntry.Companion.findByName(str);
        if (findByName != null) {
            String str3 = findByName.kind.code;
            // The flag chooses three voices or one; each becomes the prefix, the voice, a dash and
            // the entry's kind code.
            List<String> voices = findByName.flag ? CollectionsKt.listOf(new String[]{"amy", "ryan", "lessac"}) : CollectionsKt.listOf("amy");
            List listOf = CollectionsKt.listOf("piper-espeak");
            ArrayList arrayList = new ArrayList(voices.size());
            for (String str4 : voices) {
                str4.getClass();
                StringBuilder sb = new StringBuilder("piper-");
                sb.append(str4);
                sb.append('-');
                sb.append(str3);
                arrayList.add(sb.toString());
            }
            // The base pack comes first, so flag false gives two entries and flag true gives four.
            return CollectionsKt.plus(listOf, arrayList);
        } else if (str != null && VoiceQuality.Companion.fromId(str) == VoiceQuality.Quality82M) {
            return CollectionsKt.listOf("kokoro82");
        } else {
            // Ids matching neither case get an empty list, which makes downloadVoicePacks do
            // nothing.
            return CollectionsKt.emptyList();
        }
    }
}
