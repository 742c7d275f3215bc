package unnamed;

import android.app.job.JobInfo;
import android.net.NetworkRequest;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

public abstract class WorkUtils {
    public static final WorkOperation enqueueUniquePeriodic(WorkEnqueuer workEnqueuer, String str, PeriodicWorkRequest periodicWorkRequest) {
        // Fails fast on a null request before any work is queued.
        periodicWorkRequest.getClass();
        Alignment3 alignment3 = workEnqueuer.configuration.context;
        TaskExecutor taskExecutor = workEnqueuer.executors.taskExecutor;
        taskExecutor.getClass();
        // The operation name is the prefix plus the given name. A TaskRunner of kind 19 carries
        // the enqueuer, name, request and a false flag to the task executor.
        return DatabaseUtil.launchOperation(alignment3, "enqueueUniquePeriodic_".concat(str), taskExecutor, new TaskRunner((byte) 19, workEnqueuer, str, periodicWorkRequest, false));
    }

    /**
     * Escapes double quote, apostrophe, backslash and the named control bytes with a backslash and
     * a letter, and keeps printable ASCII 32 to 126 as is. Every other byte becomes three octal
     * digits. The builder is sized for the case where nothing needs escaping.
     */
    public static String escapeBytes(ByteSequence byteSequence) {
        StringBuilder sb = new StringBuilder(byteSequence.size());
        for (int i = 0; i < byteSequence.size(); i++) {
            byte a = byteSequence.byteAt(i);
            if (a != 34) {
                if (a != 39) {
                    if (a != 92) {
                        switch (a) {
                            case 7:
                                sb.append("\\a");
                                break;
                            case 8:
                                sb.append("\\b");
                                break;
                            case 9:
                                sb.append("\\t");
                                break;
                            case 10:
                                sb.append("\\n");
                                break;
                            case 11:
                                sb.append("\\v");
                                break;
                            case 12:
                                sb.append("\\f");
                                break;
                            case 13:
                                sb.append("\\r");
                                break;
                            default:
                                if (a >= 32 && a <= 126) {
                                    sb.append((char) a);
                                    break;
                                } else {
                                    // Non-printable bytes become a three-digit octal escape
                                    sb.append('\\');
                                    // Bytes are signed, so 0xFF arrives as -1, but the masks keep
                                    // only the low 8 bits, giving a backslash then 377. Byte 0
                                    // gives a backslash then 000.
                                    sb.append((char) (((a >>> 6) & 3) + 48));
                                    sb.append((char) (((a >>> 3) & 7) + 48));
                                    sb.append((char) ((a & 7) + 48));
                                    break;
                                }
                        }
                    } else {
                        sb.append("\\\\");
                    }
                } else {
                    sb.append("\\'");
                }
            } else {
                sb.append("\\\"");
            }
        }
        return sb.toString();
    }

    public static String tempApkName(PatchRequest patchRequest) {
        return HashCombiner.combine(patchRequest.id, "dyla-", ".apk");
    }

    public static final ResolvedDirection getWordRangeAt(TextLayoutResult textLayoutResult, int i) {
        LayoutInput layoutInput = textLayoutResult.layoutInput;
        ParagraphLayout paragraphLayout = textLayoutResult.paragraphLayout;
        if (layoutInput.text.value.length() != 0) {
            // The guards skip the left check at offset 0 and the right check at the text end, so
            // lineForOffset is only asked for offsets from 0 to the length.
            int line = paragraphLayout.lineForOffset(i);
            // Offset shares a line with a neighbour: use the paragraph's direction
            if ((i != 0 && line == paragraphLayout.lineForOffset(i - 1)) || (i != layoutInput.text.value.length() && line == paragraphLayout.lineForOffset(i + 1))) {
                return textLayoutResult.paragraphDirectionAt(i);
            }
        }
        // Reached for empty text, or for an offset whose neighbours both lie on other lines.
        return textLayoutResult.runDirectionAt(i);
    }

    public static final void logError(String str, Throwable th) {
        // Every error goes to the ComposeInternal tag at error level.
        Log.e("ComposeInternal", str, th);
    }

    public static final void setRequiredNetwork(JobInfo.Builder builder, NetworkRequest networkRequest) {
        // Null-checks the builder before setting the network requirement.
        builder.getClass();
        builder.setRequiredNetwork(networkRequest);
    }

    public static String computeSha256(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            // Reads in chunks of 262144 bytes (256 KiB); a negative read count ends the loop.
            byte[] bArr = new byte[262144];
            while (true) {
                int i = fileInputStream.read(bArr);
                if (i < 0) {
                    break;
                }
                messageDigest.update(bArr, 0, i);
            }
            Unit unit = Unit.INSTANCE;
        } catch (Throwable th) {
            // On failure the stream is closed with the original throwable attached, and that
            // throwable is rethrown.
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(fileInputStream, th);
            }
        }
        CloseableKt.closeFinally(fileInputStream, null);
        byte[] bArrDigest = messageDigest.digest();
        bArrDigest.getClass();
        // The digest bytes are joined with an empty separator, and a SwitchFunction of kind 17
        // turns each byte into text.
        return ArraysKt.A(bArrDigest, "", null, null, 0, new SwitchFunction((byte) 17), 30);
    }

    public static final Document toPlaybackParams(TrackRow trackRow) {
        trackRow.getClass();
        Integer num = trackRow.rateOverride;
        Integer num2 = trackRow.channelOverride;
        Integer num3 = trackRow.mode;
        Long l = trackRow.durationOverride;
        int iIntValue;
        resolveRate:
        {
            // The sample rate comes from rateOverride if positive, else defaultRate if positive,
            // else 44100; an override of 0 with a default of 48000 gives 48000.
            if (num != null) {
                num = num.intValue() > 0 ? num : null;
                if (num != null) {
                    iIntValue = num.intValue();
                    break resolveRate;
                }
            }
            Integer num4 = trackRow.defaultRate;
            if (num4 <= 0) {
                num4 = null;
            }
            iIntValue = num4 != null ? num4.intValue() : 44100;
        }
        Float f = trackRow.volume;
        Float threshold = trackRow.volumeThreshold;
        // Volume counts only when it is positive and the threshold, null read as 0, is at least
        // 0.25; otherwise the Document gets a null volume.
        boolean z2 = f != null && f.floatValue() > 0.0f && (threshold != null ? threshold.floatValue() : 0.0f) >= 0.25f;
        Float f2 = trackRow.fade;
        long[] list;
        // The envelope is decoded only when volume counts and fade, null read as 0, is at least
        // 0.05.
        if (z2 && (f2 != null ? f2.floatValue() : 0.0f) >= 0.05f) {
            byte[] bArr = trackRow.envelopeBytes;
            decode:
            {
                if (bArr != null && bArr.length != 0) {
                    ArrayList arrayList = new ArrayList((bArr.length / 2) + 1);
                    int i = 0;
                    long j = 0;
                    // Running sum of zigzag-encoded varint deltas
                    while (i < bArr.length) {
                        long j2 = 0;
                        int i2 = 0;
                        int i3;
                        for (; i < bArr.length; i = i3) {
                            i3 = i + 1;
                            byte b = bArr[i];
                            // Each byte adds its 7 low bits, least significant group first; a
                            // clear high bit ends the value.
                            j2 |= ((long) (b & 0x7f)) << i2;
                            if ((b & 0x80) == 0) {
                                i = i3;
                                break;
                            }
                            i2 += 7;
                            // A value needing more than 63 bits of shift discards the whole
                            // envelope as empty.
                            if (i2 > 63) {
                                list = new long[0];
                                break decode;
                            }
                        }
                        // Zigzag maps even raw values to non-negative numbers and odd ones to
                        // negative numbers. Bytes 04 03 decode to deltas 2 and -2, so the list is
                        // [2, 0].
                        j += (j2 >>> 1) ^ (-(j2 & 1));
                        arrayList.add(Long.valueOf(j));
                    }
                    list = CollectionsKt.w(arrayList);
                } else {
                    list = new long[0];
                }
            }
            // An empty decode is turned into null so the Document gets no envelope.
            if (list.length == 0) {
                list = null;
            }
        } else {
            list = null;
        }
        // 2000 units at rate 44100 give 2000 * 44100 / 1000 = 88200, with integer division
        // dropping any fraction.
        long jLongValue = trackRow.lengthUnits * iIntValue / 1000L;
        long jLongValue2 = l != null ? l.longValue() : 0L;
        Long lLastOrNull;
        long jLongValue3;
        if (list != null && (lLastOrNull = ArraysKt.lastOrNull(list)) != null) {
            jLongValue3 = lLastOrNull.longValue();
        } else {
            jLongValue3 = 0L;
        }
        // The final length is the largest of that product, durationOverride (null read as 0) and
        // the last envelope value (0 when there is none).
        long jMax = Math.max(jLongValue, Math.max(jLongValue2, jLongValue3));
        boolean z = false;
        // A channel label is chosen only when channelOverride is set and pan, null read as 0, is
        // at least 0.05.
        if (num2 != null) {
            Float f3 = trackRow.pan;
            if ((f3 != null ? f3.floatValue() : 0.0f) >= 0.05f) {
                z = true;
            }
        }
        long j3 = trackRow.id;
        String str = trackRow.name;
        String str2 = trackRow.label;
        // Blank labels become null.
        if (StringsKt.isBlank(str2)) {
            str2 = null;
        }
        Float f4 = z2 ? f : null;
        String orNull;
        if (z) {
            // Mode 0 picks alternateLabels and any other or null mode picks defaultLabels; an
            // index outside the list gives null.
            orNull = (String) CollectionsKt.getOrNull(num3 == null || num3.intValue() != 0 ? AppContext.defaultLabels : AppContext.alternateLabels, num2 != null ? num2.intValue() : -1);
        } else {
            orNull = null;
        }
        Long loopStart = trackRow.loopStart;
        // loopStart defaults to 0, and the last duration argument falls back to the computed
        // length when durationOverride is null.
        return new Document(j3, str, str2, jMax, iIntValue, f4, list, orNull, trackRow.startMs, trackRow.endMs, loopStart != null ? loopStart.longValue() : 0L, l != null ? l.longValue() : jMax, trackRow.balance, trackRow.tempo);
    }

    public static void checkNotNullElements(int i, Object[] objArr) {
        // Checks only the first i entries; a null at position 2 throws NullPointerException with
        // the message "at index 2".
        for (int i2 = 0; i2 < i; i2++) {
            if (objArr[i2] == null) {
                // The capacity is the digit count plus 9, the length of the "at index " prefix.
                StringBuilder sb = new StringBuilder(String.valueOf(i2).length() + 9);
                sb.append("at index ");
                sb.append(i2);
                String string = sb.toString();
                throw new NullPointerException(string);
            }
        }
    }
}
