/*
 * Static helpers with five concerns. Podcast episodes convert to and from media items through
 * Bundle extras under "dyla.podcast.*" keys: toMediaItem writes them and toPodcastRef reads them
 * back, while isPodcastItem and getPodcastKey test the "podcast:" id prefix. ASCII case helpers,
 * frame-size, bitrate and waveform arithmetic use the constant tables here. Background knocks for
 * CoKnockWorker are scheduled in two ways. File-system helpers and an IOException chain
 * (describeIoFailure to wrapWithParentInfo to withFileMetadata) sit beside an HTTP cacheability
 * check. The only shared state is the static final tables and objects.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextPaint;
import android.view.inputmethod.EditorInfo;

import com.garmetix.app.DylaApplication;
import com.garmetix.core.co.work.CoKnockWorker;
import com.garmetix.plugin.api.PodcastEpisode;

import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Reflection;
import kotlin.ranges.RangesKt;
import kotlin.reflect.KClass;
import kotlin.text.StringsKt;

public abstract class MediaUtils {
  public static final int[] layerMultipliers = {1, 2, 3, 6};

  /**
   * frameSize indexes this table with its sampleRateIndex and accepts only indices 0 to 2,
   * branching on the value found there rather than on the index.
   */
  public static final int[] sampleRates = {48000, 44100, 32000};

  public static final int[] lowSampleRates = {24000, 22050, 16000};

  public static final int[] channelCounts = {2, 1, 2, 3, 3, 4, 4, 5};

  /**
   * Holds 19 entries, matching the framesPerTableInput < 19 bound in frameSize; bitratesLayer2 has
   * the same length, so that one bound covers both tables.
   */
  public static final int[] bitratesLayer3 = {
    32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, 448, 512, 576, 640
  };

  public static final int[] bitratesLayer2 = {
    69, 87, 104, 121, 139, 174, 208, 243, 278, 348, 417, 487, 557, 696, 835, 975, 1114, 1253, 1393
  };

  public static final dw4 compositionLocal = new dw4(new d5((byte) 7));

  public static final Callback3 firstComposable =
      new Callback3(false, 65358406, new c2((byte) 24));

  public static final Callback3 secondComposable =
      new Callback3(false, 1240496791, new c2((byte) 25));

  public static final Callback3 thirdComposable =
      new Callback3(false, 1670267373, new c2((byte) 26));

  public static final Callback3 fourthComposable =
      new Callback3(false, 1169258993, new c2((byte) 27));

  public static final Callback3 fifthComposable =
      new Callback3(false, 115150466, new c2((byte) 28));

  public static final ds2[] emptyArray = new ds2[0];

  public static final Object firstMarker = new Object();

  public static final Object secondMarker = new Object();

  public static final Object thirdMarker = new Object();

  public static final Object fourthMarker = new Object();

  public static final Object fifthMarker = new Object();

  /**
   * A null item or a null id gives false rather than an exception; otherwise the answer is
   * StringsKt.W applied to the id and the "podcast:" prefix that toMediaItem puts on ids.
   */
  public static boolean isPodcastItem(vh3 item) {
    if (item != null) {
      String uri = item.a;
      if (uri != null && StringsKt.W(uri, "podcast:")) {
        return true;
      }
    }

    return false;
  }

  public static boolean isUpperAscii(char c) {
    return 'A' <= c && c <= 'Z';
  }

  /**
   * Scans for the first lowercase ASCII letter and returns the same string instance, uncopied, if
   * there is none. Otherwise it copies once and XORs every lowercase letter from that index on
   * with the space character (32), e.g. "abC" becomes "ABC" since 'a' 97 ^ 32 = 65 'A'; non-ASCII
   * letters are left as they are.
   */
  public static String toUpperAscii(String s) {
    int length = s.length();

    for (int i = 0; i < length; ++i) {
      char c = s.charAt(i);
      if ('a' <= c && c <= 'z') {
        char[] array = s.toCharArray();

        for (int j = i; j < length; ++j) {
          char z = array[j];

          if ('a' <= z && z <= 'z') {
            array[j] = (char)(z ^ ' ');
          }
        }

        return String.valueOf(array);
      }
    }

    return s;
  }

  /**
   * Bit 4 of flags replaces str with null and bit 8 replaces cy4Value with null; path and
   * fileSystem are always passed through, so flags 12 nulls both and flags 4 nulls only the name.
   */
  public static bu1 createDefaulted(cc4 path, Dispatcher5 fileSystem, String str, cy4 cy4Value, int flags) {
    String name = (flags & 4) != 0 ? null : str;
    cy4 extra = (flags & 8) != 0 ? null : cy4Value;
    return new bu1(path, fileSystem, name, extra);
  }

  /**
   * Unlike isPodcastItem, a null item or null id throws NullPointerException through getClass. An
   * id failing the StringsKt.W prefix test gives null; one passing it is handed to StringsKt.I
   * with the same "podcast:" prefix.
   */
  public static String getPodcastKey(vh3 mediaItem) {
    mediaItem.getClass();
    String string = mediaItem.a;
    string.getClass();
    if (!StringsKt.W(string, "podcast:")) {
      string = null;
    }

    if (string != null) {
      string = StringsKt.I(string, "podcast:");
    } else {
      string = null;
    }

    return string;
  }

  public static final ContentPadding attachPayload(ContentPadding padding, Object layoutId) {
    return padding.d(new ku2(layoutId));
  }

  /**
   * When bit 8 of flags is set, one unit of remainingLength is consumed before the padding is
   * compared. Example: flags 8, remaining 10, pad 3 gives 9 - 3 = 6, and without the flag 7. A pad
   * longer than what remains is reported through Logger2.v with a PROTOCOL_ERROR message, and 0 is
   * returned if that call returns.
   */
  public static int unpaddedLength(int flags, int remainingLength, int padLength) {
    if ((flags & 8) != 0) {
      remainingLength--;
    }

    if (padLength <= remainingLength) {
      return remainingLength - padLength;
    } else {
      Logger2.v(u64.h("PROTOCOL_ERROR padding ", padLength, remainingLength, " > remaining length "));
      return 0;
    }
  }

  /**
   * Duration, size, publish time and artwork go into the extras only when non-null, so missing
   * values stay absent rather than stored as zero. The media id is "podcast:" plus
   * episodeRef.key(), which getPodcastKey strips again. A null episodeRef throws
   * NullPointerException at getClass.
   */
  public static vh3 toMediaItem(EpisodeKey episodeRef) {
    episodeRef.getClass();

    PodcastEpisode episode = episodeRef.info;

    Bundle extras = new Bundle();
    extras.putString("dyla.podcast.plugin", episodeRef.pluginId);
    extras.putString("dyla.podcast.episode", episode.getId());
    extras.putString("dyla.podcast.show", episode.getShowId());
    extras.putString("dyla.podcast.show_title", episode.getShowTitle());

    Integer durationSec = episode.getDurationSec();

    if (durationSec != null) {
      extras.putInt("dyla.podcast.duration_sec", durationSec.intValue());
    }

    Long sizeBytes = episode.getSizeBytes();

    if (sizeBytes != null) {
      extras.putLong("dyla.podcast.size", sizeBytes.longValue());
    }

    Long publishedAtMs = episode.getPublishedAtMs();

    if (publishedAtMs != null) {
      extras.putLong("dyla.podcast.published", publishedAtMs.longValue());
    }

    String artworkUrl = episode.getArtworkUrl();

    if (artworkUrl != null) {
      extras.putString("dyla.podcast.artwork", artworkUrl);
    }

    extras.putBoolean("dyla.podcast.transcript", episode.getHasTranscript());

    ih3 itemBuilder = new ih3();
    itemBuilder.a = "podcast:".concat(episodeRef.key());

    String audioUrl = episode.getAudioUrl();

    itemBuilder.b(audioUrl);
    zh3 metadataBuilder = new zh3();

    audioUrl = episode.getTitle();

    metadataBuilder.a = audioUrl;
    // The show title fills four metadata fields (b, f, c and g) as well as the extras.
    metadataBuilder.b = episode.getShowTitle();
    metadataBuilder.f = episode.getShowTitle();
    metadataBuilder.c = episode.getShowTitle();
    metadataBuilder.g = episode.getShowTitle();

    String artworkUri = episode.getArtworkUrl();

    Uri uri = null;

    // Artwork is parsed to a Uri only when a URL is present; otherwise metadata field n stays
    // null.
    if (artworkUri != null) {
      uri = Uri.parse(artworkUri);
    }

    metadataBuilder.n = uri;
    metadataBuilder.I = 3;
    metadataBuilder.r = Boolean.FALSE;
    metadataBuilder.s = Boolean.TRUE;
    metadataBuilder.J = extras;
    itemBuilder.k = new ai3(metadataBuilder);
    return itemBuilder.a();
  }

  /**
   * -1 maps to "RESULT_OK", 0 to "RESULT_CANCELED", and any other code to its decimal text, e.g. 5
   * becomes "5".
   */
  public static String resultCodeToString(int i) {
    String name;
    if (i != -1) {
      if (i != 0) {
        name = String.valueOf(i);
      } else {
        name = "RESULT_CANCELED";
      }
    } else {
      name = "RESULT_OK";
    }

    return name;
  }

  /**
   * Builds a CoKnockWorker request repeating every 15 minutes under a gx0 constraint with network
   * type CONNECTED, an empty trigger set and -1 for both long values. It is enqueued with yq1.KEEP
   * under "dyla-co-knocks", a name distinct from the one scheduleImmediateKnock uses.
   */
  public static void schedulePeriodicKnocks(DylaApplication application) {
    Object defaultRequest = zw3.b;
    dx3 defaultNetworkType = dx3.NOT_REQUIRED;

    LinkedHashSet triggers = new LinkedHashSet();

    dx3 networkType = dx3.CONNECTED;

    zw3 networkRequest = new zw3(null);
    Set uris = CollectionsKt.toSet(triggers);
    jd4 periodicWorkRequestBuilder =
        new jd4(CoKnockWorker.class, 15L, TimeUnit.MINUTES);

    kd4 request = (kd4) ((jd4) periodicWorkRequestBuilder.e(
        new gx0(networkRequest, networkType, false, false, false, false, -1L, -1L, uris))).a();

    WorkEnqueuer instance = WorkEnqueuer.d(application);
    instance.getClass();

    yq1 existingWorkPolicy = yq1.KEEP;

    instance.b("dyla-co-knocks", existingWorkPolicy, request);
  }

  /**
   * ORs the flag in, so the existing input class and other flags are kept.
   */
  public static void disableSuggestions(EditorInfo editorInfo) {
    editorInfo.inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
  }

  /**
   * NaN leaves the paint untouched; other values are clamped to 0..1 and scaled to 0..255 with
   * rounding, e.g. 0.5 gives round(127.5) = 128, -2 gives 0 and 3 gives 255.
   */
  public static final void setTextAlpha(TextPaint textPaint, float alpha) {
    if (!Float.isNaN(alpha)) {
      if (alpha < (float) 0) {
        alpha = (float) 0;
      }

      if (alpha > 1.0f) {
        alpha = 1.0f;
      }

      textPaint.setAlpha(Math.round(alpha * (float) 255));
    }
  }

  /**
   * Uses the same CONNECTED constraint as schedulePeriodicKnocks but builds from
   * PeriodicWorkBuilder with d(30, SECONDS) applied. It enqueues through c rather than b, under
   * the separate name "dyla-co-knocks-now" with zq1.KEEP.
   */
  public static void scheduleImmediateKnock(Context context) {
    PeriodicWorkBuilder basePeriodicWorkBuilder = new PeriodicWorkBuilder(CoKnockWorker.class);

    Object defaultRequest = zw3.b;

    dx3 defaultNetworkType = dx3.NOT_REQUIRED;

    LinkedHashSet triggers = new LinkedHashSet();
    dx3 networkType = dx3.CONNECTED;

    zw3 networkRequest = new zw3(null);

    Set uris = CollectionsKt.toSet(triggers);
    dn6 constrainedBuilder = (PeriodicWorkBuilder) basePeriodicWorkBuilder.e(
        new gx0(networkRequest, networkType, false, false, false, false, -1L, -1L, uris));

    qr backoffPolicy = qr.EXPONENTIAL;
    StandardPeriodicWorkRequest instance =
        (StandardPeriodicWorkRequest) ((PeriodicWorkBuilder) constrainedBuilder.d(30L, TimeUnit.SECONDS)).a();

    WorkEnqueuer enqueuer = WorkEnqueuer.d(context);

    enqueuer.getClass();

    zq1 policy = zq1.KEEP;

    enqueuer.c("dyla-co-knocks-now", policy, instance);
  }

  /**
   * Integer.MAX_VALUE passes through unchanged whatever b is; any other a yields a - b floored at
   * 0, so (10, 3) gives 7, (5, 8) gives 0 and (MAX_VALUE, 3) gives MAX_VALUE.
   */
  public static final int subtractClamped(int a, int b) {
    int result = a;

    if (a != Integer.MAX_VALUE) {
      result = RangesKt.coerceAtLeast(a - b, 0);
    }

    return result;
  }

  /**
   * The result list is presized to items.size() and keeps iteration order. Every mapped value is
   * cast to Bundle, so a block returning anything else fails with ClassCastException partway
   * through.
   */
  public static ArrayList mapToBundles(Collection items, q22 block) {
    ArrayList result = new ArrayList(items.size());
    Iterator iterator = items.iterator();

    while (true) {
      if (!iterator.hasNext()) {
        return result;
      }

      Object item = iterator.next();

      Object mapped = block.apply(item);
      result.add((Bundle) mapped);
    }
  }

  /**
   * Mirrors toUpperAscii using isUpperAscii: it returns the input instance when no 'A'..'Z'
   * occurs, else a single copy with those letters XORed with 32, e.g. 'Q' 81 becomes 'q' 113.
   */
  public static String toLowerAscii(String s) {
    int length = s.length();

    for (int i = 0; i < length; ++i) {
      char c = s.charAt(i);
      if (isUpperAscii(c)) {
        char[] array = s.toCharArray();

        for (int j = i; j < length; ++j) {
          char ch = array[j];

          if (isUpperAscii(ch)) {
            array[j] = (char) (ch ^ ' ');
          }
        }

        return String.valueOf(array);
      }
    }

    return s;
  }

  /**
   * A null source throws NullPointerException before the wrapper is built.
   */
  public static final ByteReader toDecoderWrapper(vg5 source) {
    source.getClass();

    return new ByteReader(source);
  }

  public static final DiskJournal toAdapter(CollectorRef sink) {
    sink.getClass();

    return new DiskJournal(sink);
  }

  /**
   * Each argument adds a pair of bits to dirty: color 4 if composer.e reports a change else 2,
   * style 32 or 16, and content 256 or 128 unless bits 384 of changed already carry its state.
   * When composer.U accepts, the style from TextComposable.a is merged with style via d and
   * provided with the color to content through ActionDispatcher.j; otherwise X skips the body. A
   * non-null scope from u() gets an ew4 holding the same arguments in d.
   */
  public static final void composeContent(long color, v06 style, Function2 content, Composer2 composer, int changed) {
    composer.e0(-684938728);
    int dirty = (composer.e(color) ? 4 : 2) | changed | (composer.f(style) ? 32 : 16);

    if ((changed & 384) == 0) {
      dirty |= composer.h(content) ? 256 : 128;
    }

    if (composer.U(dirty & 1, (dirty & 147) != 146)) {
      fw4[] values = new fw4[2];

      v06 mergedStyle = ((v06) composer.j(TextComposable.a)).d(style);

      values[0] = wx0.a.a(new wp0(color));
      values[1] = TextComposable.a.a(mergedStyle);
      ActionDispatcher.j(values, content, composer, dirty >> 3 & 112 | 8);
    } else {
      composer.X();
    }

    ty4 scope = composer.u();
    if (scope != null) {
      scope.d = new ew4(color, style, content, changed, (byte) 0);
    }
  }

  /**
   * Returns the argument itself when it is an sn2. For any other decoder Logger2.u is called with
   * its runtime Kotlin class and the message, and null is returned only if that call returns.
   */
  public static final sn2 asJsonDecoder(c51 decoder) {
    decoder.getClass();

    sn2 jsonDecoder;
    if (decoder instanceof sn2) {
      jsonDecoder = (sn2) decoder;
    } else {
      jsonDecoder = null;
    }

    if (jsonDecoder != null) {
      return jsonDecoder;
    }

    Logger2.u(Reflection.getOrCreateKotlinClass(decoder.getClass()),
        "This serializer can be used only with Json format.Expected Decoder to be JsonDecoder, got ");
    return null;
  }

  public static final void requireJsonEncoder(wq5 encoder) {
    encoder.getClass();

    if (encoder instanceof wq5) {
      return;
    }

    Logger2.u(Reflection.getOrCreateKotlinClass(encoder.getClass()),
        "This serializer can be used only with Json format.Expected Encoder to be JsonEncoder, got ");
  }

  /**
   * A null file throws NullPointerException at getClass. Whatever exists, isFile, canRead and
   * canWrite report, every branch returns the same wrapWithParentInfo(file, original) call.
   */
  public static IOException describeIoFailure(File file, IOException original) {
    file.getClass();

    if (file.exists()) {
      if (file.isFile()) {
        if (file.canRead()) {
          if (file.canWrite()) {
            return wrapWithParentInfo(file, original);
          } else {
            return wrapWithParentInfo(file, original);
          }
        } else if (file.canWrite()) {
          return wrapWithParentInfo(file, original);
        } else {
          return wrapWithParentInfo(file, original);
        }
      } else if (file.canRead()) {
        if (file.canWrite()) {
          return wrapWithParentInfo(file, original);
        } else {
          return wrapWithParentInfo(file, original);
        }
      } else if (file.canWrite()) {
        return wrapWithParentInfo(file, original);
      } else {
        return wrapWithParentInfo(file, original);
      }
    } else {
      return wrapWithParentInfo(file, original);
    }
  }

  /**
   * The returned exception keeps original as its cause and a message starting "Inoperable file:".
   * Canonical path and free space are joined into one string before appending, so if
   * getCanonicalPath throws, neither appears and the fallback text is appended instead.
   */
  public static IOException withFileMetadata(File file, IOException original) {
    StringBuilder builder = new StringBuilder("Inoperable file:");

    try {
      builder.append(" canonical[" + file.getCanonicalPath() + "] freeSpace[" + file.getFreeSpace() + "]");
    } catch (IOException e) {
      builder.append(" failed to attach additional metadata");
    }

    String message = builder.toString();
    return new IOException(message, original);
  }

  /**
   * A file whose getParentFile is null goes straight to withFileMetadata. Otherwise the parent is
   * probed for existence, type and permissions, and each branch ends in the same
   * withFileMetadata(file, original) call.
   */
  public static IOException wrapWithParentInfo(File file, IOException original) {
    File parentFile = file.getParentFile();

    if (parentFile == null) {
      return withFileMetadata(file, original);
    }

    if (parentFile.exists()) {
      if (parentFile.isFile()) {
        if (parentFile.canRead()) {
          if (parentFile.canWrite()) {
            return withFileMetadata(file, original);
          } else {
            return withFileMetadata(file, original);
          }
        } else if (parentFile.canWrite()) {
          return withFileMetadata(file, original);
        } else {
          return withFileMetadata(file, original);
        }
      } else if (parentFile.canRead()) {
        if (parentFile.canWrite()) {
          return withFileMetadata(file, original);
        } else {
          return withFileMetadata(file, original);
        }
      } else if (parentFile.canWrite()) {
        return withFileMetadata(file, original);
      } else {
        return withFileMetadata(file, original);
      }
    } else {
      return withFileMetadata(file, original);
    }
  }

  public static final boolean areIntsEqualStrict(int a, int b) {
    return a == b;
  }

  public static final boolean isSameInt(int a, int b) {
    return a == b;
  }

  /**
   * A null a throws at a.length() before the identity check; equal references then return true at
   * once, and differing lengths return false. Only positions where the characters differ are
   * folded.
   */
  public static boolean equalsIgnoreCaseAscii(String a, String b) {
    int length = a.length();

    if (a == b) {
      return true;
    }

    if (length != b.length()) {
      return false;
    }

    for (int i = 0; i < length; ++i) {
      char first = a.charAt(i);
      char second = b.charAt(i);

      if (first != second) {
        // Folds ASCII letters to lower case; only letters may differ in case.
        char folded = (char) ((first | 32) - 97);

        // Worked numbers: 'Q' (81) | 32 = 113, minus 97 gives 16, as does 'q', so they match. '@'
        // (64) | 32 = 96, minus 97 wraps the char to 65535, which is at least 26, so a non-letter
        // never matches a different char.
        if (folded >= 26 || folded != (char) ((second | 32) - 97)) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Walks the list by index in order, applying block to each Bundle and adding the result to an
   * xd2.j() builder, whose f() gives the returned lz4. A null element throws NullPointerException
   * through getClass, and a non-Bundle element throws ClassCastException.
   */
  public static lz4 collectToImmutableList(q22 block, List bundles) {
    td2 builder = xd2.j();

    for (int i = 0; i < bundles.size(); ++i) {
      Bundle bundle = (Bundle) bundles.get(i);
      bundle.getClass();

      Object mapped = block.apply(bundle);
      builder.c(mapped);
    }

    return builder.f();
  }

  /**
   * Returns -1 when sampleRateIndex is outside 0..2 or sizeCode is negative or at least 38.
   * sizeCode / 2 picks the table entry. At 44100 the low bit of sizeCode adds one before doubling,
   * so sizeCode 5 gives (1 + 104) * 2 = 210. Index 0 (48000) with sizeCode 8 gives 64 * 4 = 256,
   * and index 2 (32000) gives 64 * 6 = 384.
   */
  public static int frameSize(int sampleRateIndex, int sizeCode) {
    int framesPerTableInput = sizeCode / 2;

    if (sampleRateIndex >= 0 && sampleRateIndex < 3) {
      if (sizeCode >= 0 && framesPerTableInput < 19) {
        if (sampleRates[sampleRateIndex] == 44100) {
          return (sizeCode % 2 + bitratesLayer2[framesPerTableInput]) * 2;
        } else {
          return sampleRates[sampleRateIndex] == 32000 ?
                  bitratesLayer3[framesPerTableInput] * 6 :
                  bitratesLayer3[framesPerTableInput] * 4;
        }
      } else {
        return -1;
      }
    } else {
      return -1;
    }
  }

  public static final KClass toKClass(yb5 descriptor) {
    descriptor.getClass();

    if (descriptor instanceof zb5) {
      return toKClass(((zb5) descriptor).a);
    }

    return null;
  }

  /**
   * Yields the z field of holder.C() when that node is an lu2, and null for any other node,
   * including null.
   */
  public static final Object extractValue(id3 holder) {
    Object node = holder.C();

    if (!(node instanceof lu2)) {
      node = null;
    }

    lu2 value = (lu2) node;

    if (value != null) {
      return value.z;
    }

    return null;
  }

  /**
   * Gives the same result as extractValue for every input.
   */
  public static final Object extractValueFallback(id3 holder) {
    Object node = holder.C();

    if (!(node instanceof lu2)) {
      node = null;
    }

    lu2 value = (lu2) node;

    if (value != null) {
      return value.z;
    } else {
      return null;
    }
  }

  /**
   * Always returns 48 bytes, all zero for an empty list. Bucket b covers indices size*b/48 up to
   * (b+1)*size/48, but always at least one element. With 10 levels, bucket 0 covers index 0 only
   * (end = max(1, 0) = 1) and bucket 47 covers index 9, so short inputs repeat levels across
   * buckets. Each bucket keeps its largest level starting from 0, so negative levels count as 0.
   */
  public static byte[] computeWaveform(ArrayList levels) {
    byte[] waveform = new byte[48];

    if (!levels.isEmpty()) {
      int bucket = 0;

      while (bucket < 48) {
        int start = levels.size() * bucket / 48;
        int next = (bucket + 1) * levels.size() / 48;
        int end = RangesKt.coerceAtMost(
            Math.max(start + 1, next),
            levels.size());

        float peak = 0.0f;

        for (int index = start;
            index < end;
            ++index) {
          if (((Number) levels.get(index)).floatValue() > peak) {
            peak = ((Number) levels.get(index)).floatValue();
          }
        }

        // Maps the peak level in decibels to the 0..255 range.
        int scaled = (int) (RangesKt.coerceIn(
            ((float) Math.log10(peak + 1.0E-5f) * 20.0F + 50.0F) / 44.0F,
            0.0f,
            1.0f) * 255.0F);

        // The 1e-5 offset keeps log10 finite for a zero peak. Peak 1.0 gives (0 + 50) / 44 > 1,
        // clamped to 1 and stored as 255, which the byte cast turns into -1. Peak 0.1 gives (-20 +
        // 50) / 44 ≈ 0.68, so 173. Peak 0 gives log10(1e-5) = -5, so -50 / 44, clamped to 0.
        waveform[bucket] = (byte) scaled;
        ++bucket;
      }
    }

    return waveform;
  }

  /**
   * Walks up from path through c() until it meets an existing entry or null, pushing each missing
   * path to the front. The deque therefore runs from the outermost missing ancestor down to path,
   * and creating them in that order with F means each parent exists before its child. For /a/b/c
   * with only /a present, /a/b then /a/b/c are created; an existing path creates nothing.
   */
  public static final void createDirectories(g02 fileSystem, cc4 path) {
    ArrayDeque missing = new ArrayDeque();

    while (path != null && (!existsAt(fileSystem, path))) {
      missing.addFirst(path);

      path = path.c();
    }

    Iterator iterator = missing.iterator();

    while (iterator.hasNext()) {
      fileSystem.F((cc4) iterator.next());
    }
  }

  /**
   * True exactly when fileSystem.K returns metadata for the path; a null path throws
   * NullPointerException.
   */
  public static final boolean existsAt(Dispatcher5 fileSystem, cc4 path) {
    path.getClass();

    cu1 metadata = fileSystem.K(path);

    boolean exists;
    if (metadata != null) {
      exists = true;
    } else {
      exists = false;
    }

    return exists;
  }

  /**
   * A missing entry is reported through fa6.b with the path and "no such file: ", and null is
   * returned only if that call returns.
   */
  public static final cu1 requireMetadata(Dispatcher5 fileSystem, cc4 path) {
    fileSystem.getClass();

    path.getClass();

    cu1 metadata = fileSystem.K(path);

    if (metadata != null) {
      return metadata;
    } else {
      fa6.b(path, "no such file: ");

      return null;
    }
  }

  /**
   * Zero or negative inputs, and any Tags.N result outside 1..Integer.MAX_VALUE, give -2147483647
   * instead of a bitrate.
   */
  public static int computeBitrate(long contentLength, long durationUs) {
    if (contentLength > 0L && durationUs > 0L) {
      long bitrate = Tags.N(contentLength, 8000000L, durationUs, RoundingMode.HALF_UP);
      if (bitrate > 0L && bitrate <= 2147483647L) {
        return (int) bitrate;
      }
    }

    return -2147483647;
  }

  /**
   * Lengths are summed as a long so that an overflowing total is caught: Preconditions2.s checks
   * that narrowing to int kept the value. Arrays are copied in argument order, e.g. {1, 2} and {3}
   * give {1, 2, 3}. No arguments give an empty array, and a null array throws.
   */
  public static long[] concatLongArrays(long[]... arrays) {
    long total = 0L;

    for (long[] array : arrays) {
      total += array.length;
    }

    int size = (int) total;

    Preconditions2.s(
        total == size,
        "the total number of elements (%s) in the arrays must fit in an int",
        total);

    long[] result = new long[size];
    int offset = 0;

    for (long[] array : arrays) {
      System.arraycopy(array, 0, result, offset, array.length);
      offset += array.length;
    }

    return result;
  }

  /**
   * Reverses toMediaItem. Only the plugin and episode ids are required, and a non-podcast item,
   * absent extras or either missing id gives null. Show id, show title and title default to "".
   * Zero or negative duration, size and publish time become null, matching toMediaItem writing
   * them only when present.
   */
  public static EpisodeKey toPodcastRef(vh3 item) {
    if (!isPodcastItem(item)) {
      return null;
    } else {
      item.getClass();
      ai3 metadata = item.d;
      BaseBundle extras = metadata.K;
      if (extras == null) {
        return null;
      } else {
        String pluginId = extras.getString("dyla.podcast.plugin");
        if (pluginId == null) {
          return null;
        } else {
          String episodeId = extras.getString("dyla.podcast.episode");
          if (episodeId == null) {
            return null;
          } else {
            String showId = extras.getString("dyla.podcast.show");

            if (showId == null) {
              showId = "";
            }

            String showTitle = extras.getString("dyla.podcast.show_title");

            if (showTitle == null) {
              showTitle = "";
            }

            CharSequence titleText = metadata.a;

            String title;
            if (titleText != null) {
              title = titleText.toString();
            } else {
              title = null;
            }

            if (title == null) {
              title = "";
            }

            qh3 localConfiguration = item.b;
            Uri audioUri;
            String audioUrl;

            // The audio URL comes from the local configuration's Uri when present, else from
            // item.f.a, else "".
            if (localConfiguration == null
                || (audioUri = localConfiguration.a) == null
                || (audioUrl = audioUri.toString()) == null) {
              Uri requestUri = item.f.a;

              if (requestUri != null) {
                audioUrl = requestUri.toString();
              } else {
                audioUrl = null;
              }

              if (audioUrl == null) {
                audioUrl = "";
              }
            }

            String artwork = extras.getString("dyla.podcast.artwork");

            int durationSec = extras.getInt("dyla.podcast.duration_sec", 0);

            Integer duration = durationSec > 0 ? Integer.valueOf(durationSec) : null;

            long sizeBytes = extras.getLong("dyla.podcast.size", 0L);

            Long size = sizeBytes > 0L ? Long.valueOf(sizeBytes) : null;

            long publishedAtMs = extras.getLong("dyla.podcast.published", 0L);

            Long published = publishedAtMs <= 0L ? null : Long.valueOf(publishedAtMs);

            boolean transcript = extras.getBoolean("dyla.podcast.transcript");

            PodcastEpisode episode = new PodcastEpisode(episodeId, showId, showTitle, title, audioUrl, artwork,
                duration, published, null, null, size, false, transcript, 2816, null);
            return new EpisodeKey(pluginId, episode);
          }
        }
      }
    }
  }

  /**
   * Folds the high 32 bits into the low ones by XOR, the same value Long.hashCode gives; e.g. 1L
   * << 32 hashes to 1 and -1L to 0.
   */
  public static int hashLong(long x) {
    return (int) (x ^ x >>> 32);
  }

  /**
   * Codes 200, 203, 204, 300, 301, 308, 404, 405, 410, 414 and 501 go straight to the
   * cache-control check. Codes 302 and 307 must first pass the freshness test below, and any other
   * code returns false. The result is true only when neither response.p().b nor the request's b
   * flag is set. A null request throws NullPointerException.
   */
  public static boolean isResponseCacheable(HttpResponse2 response, DownloadRequest request) {
    request.getClass();

    int code = response.o;
    checkCode:
    {
      if (code != 200
          && code != 410
          && code != 414
          && code != 501
          && code != 203
          && code != 204) {
        if (code != 307) {
          if (code == 308 || code == 404 || code == 405) {
            break checkCode;
          }

          switch (code) {
            case 300:
            case 301:
              break checkCode;
            case 302:
              break;
            default:
              return false;
          }
        }

        // Temporary redirects are cacheable only with explicit freshness information.
        if (HttpResponse2.w(response, "Expires") == null
            && response.p().c == -1
            && !response.p().f
            && !response.p().e) {
          return false;
        }
      }
    }

    if (!response.p().b) {
      v20 cacheControl = request.f;
      if (cacheControl == null) {
        int unused = v20.n;

        // The request's cache control is parsed once from request.c and stored in request.f, so
        // later calls reuse it.
        cacheControl = SplitUtils.I(request.c);

        request.f = cacheControl;
      }

      if (!cacheControl.b) {
        return true;
      }
    }

    return false;
  }
}
