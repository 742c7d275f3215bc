/*
 * Chooses which track each renderer plays. The static helpers walk a MappedTrackInfo renderer by
 * renderer, reading rendererCount, b and c at the same index. They fill or clear a caller-owned
 * hs1 array that is indexed by renderer. Language scoring, role lookup and the bitmask support
 * test rank or filter single formats. An instance keeps active parameters and a separate pending
 * copy: setParametersFrom changes only the pending one, and setParameters installs a value and
 * sends it to the listener's handler when it differs from the previous one.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Selects tracks for the renderers according to the current selection parameters.
 */
public final class DefaultTrackSelector {
  public static final SelectorFactory INSTANCE_FACTORY = new SelectorFactoryImpl(new TagFactory((byte) 3));
  public volatile Thread playbackThread;
  public Boolean tunnelingEnabled;
  public final GameRules cache;
  public final Context context;
  public d61 bandwidthMeter;
  public FormatSupport parameters;
  public ResourceSource allocator;
  public FormatSupport pendingParameters;
  public fs1 listener;
  public um audioAttributes;

  public DefaultTrackSelector(Context context) {
    GameRules rules = new GameRules((byte) 28);
    FormatSupport params = FormatSupport.DEFAULT;
    // Only the application context is kept, so the selector never retains a shorter-lived context
    // such as an Activity. When context is null the field is null, which the warning below
    // reports.
    this.context = context != null ? context.getApplicationContext() : null;
    cache = rules;
    if (params == null) {
      ParametersBuilder builder = new ParametersBuilder(params);
      builder.copyFrom(params);
      params = new FormatSupport(builder);
    }
    parameters = params;
    pendingParameters = params;
    audioAttributes = um.i;

    if (params.audioChannelCountConstraints && context == null) {
      Log2.warn(
          "DefaultTrackSelector",
          "Audio channel count constraints cannot be applied without reference to Context. Build the track selector instance with one of the non-deprecated constructors that take a Context argument.");
    }
  }

  /**
   * Clears the entry of each renderer whose index is set in disabledRenderers or whose b value is
   * in disabledTrackTypes. Other entries are left as they are. For example, if renderer 2's type
   * is listed, only overrides[2] becomes null.
   */
  public static void clearDisabledTracks(
      MappedTrackInfo mappedTrackInfo, FormatSupport params, hs1[] overrides) {
    int rendererCount = mappedTrackInfo.rendererCount;
    for (int i = 0; i < rendererCount; i++) {
      int rendererType = mappedTrackInfo.b[i];
      if (params.disabledRenderers.get(i) || params.disabledTrackTypes.contains(rendererType)) {
        overrides[i] = null;
      }
    }
  }

  /**
   * Keeps at most one override per track type in outOverrides, keyed by the autoboxed type. The
   * first override found wins, except that an empty track list is replaced by a later non-empty
   * one. For example, seeing [] then [0,2] keeps [0,2], while seeing [0] then [1] keeps [0].
   */
  public static void collectOverrides(
      TrackGroupArray trackGroups, SelectionParameters params, HashMap outOverrides) {
    int i = 0;
    while (i < trackGroups.length) {
      TrackGroupInfo group = trackGroups.get(i);
      TrackOverride ovr = (TrackOverride) params.overrides.get(group);
      if (ovr != null) {
        int type = ovr.group.type;
        TrackOverride prev = (TrackOverride) outOverrides.get(type);
        boolean shouldReplace =
            prev == null || (prev.tracks.isEmpty() && !ovr.tracks.isEmpty());

        if (shouldReplace) {
          outOverrides.put(type, ovr);
        }
      }
      i++;
    }
  }

  /**
   * Returns the first non-null entry whose group type equals the argument, paired with its array
   * index. Returns null when none matches.
   */
  public static Pair findSelectionByGroup(hs1[] overrides, int group) {
    for (int i = 0; i < overrides.length; i++) {
      hs1 o = overrides[i];
      if (o != null && o.group.type == group) {
        return android.util.Pair.create(o, i);
      }
    }
    return null;
  }

  /**
   * Roles form the outer loop, so the order of roles decides the result, not the order of labels.
   * With roles [a,b] and label ids [b,a], the result is 0. Integer.MAX_VALUE for no match makes
   * unmatched formats sort last in an ascending comparison.
   */
  public static int findRoleIndex(Format fmt, ImmutableList roles) {
    for (int i = 0; i < roles.size(); i++) {
      for (int j = 0; j < fmt.labels.size(); j++) {
        if (((LabelInfo) fmt.labels.get(j)).id.equals(roles.get(i))) {
          return i;
        }
      }
    }
    return Integer.MAX_VALUE;
  }

  /**
   * TextUtils.isEmpty is true for null as well as "", so null, empty and "und" all map to null.
   */
  public static String normalizeLanguage(String lang) {
    return TextUtils.isEmpty(lang)
      || TextUtils.equals(lang, "und")
      ? null
      : lang;
  }

  /**
   * Scores from 4 down to 0. An exact, case-sensitive match of a non-empty language scores 4. If
   * either side normalizes to null, the score is 1 only when undetermined is allowed and the
   * format's language is the missing one, otherwise 0. A plain string prefix in either direction,
   * such as "en" against "en-US", scores 3. A shared primary subtag only, such as "en-GB" against
   * "en-US", scores 2. Anything else scores 0.
   */
  public static int getLanguageMatchScore(
      Format format, String language, boolean allowUndeterminated) {
    if (!TextUtils.isEmpty(language) && language.equals(format.language)) {
      return 4;
    }

    String n1 = normalizeLanguage(language);
    String n2 = normalizeLanguage(format.language);
    if (n2 == null || n1 == null) {
      return (allowUndeterminated && n2 == null) ? 1 : 0;
    }

    if (!n2.startsWith(n1) && !n1.startsWith(n2)) {
      String tag = Tags.DEFAULT;
      int sep = n2.split("-", 2)[0].equals(n1.split("-", 2)[0]) ? 2 : 0;
      return sep;
    }
    return 3;
  }

  /**
   * Overrides are gathered by type from every renderer's groups first, then from f. Each renderer
   * whose type has an override then gets hs1(group, tracks), but only if the override lists tracks
   * and its group is among that renderer's own groups. Otherwise its entry is cleared. Renderers
   * whose type has no override keep their entry.
   */
  public static void applyOverrides(
      MappedTrackInfo mappedTrackInfo, FormatSupport params, hs1[] outOverrides) {
    int rendererCount = mappedTrackInfo.rendererCount;
    TrackGroupArray[] rendererGroups = mappedTrackInfo.c;
    HashMap overridesByType = new HashMap();

    for (int i = 0; i < rendererCount; i++) {
      collectOverrides(rendererGroups[i], params, overridesByType);
    }
    // Groups in f are collected last. Because collectOverrides keeps the first non-empty override,
    // an override in f only wins for a type when the renderers offered none, or only empty ones.
    TrackGroupArray unmapped = mappedTrackInfo.f;
    collectOverrides(unmapped, params, overridesByType);

    int idx = 0;
    while (idx < rendererCount) {
      int rendererType = mappedTrackInfo.b[idx];
      TrackOverride ovr = (TrackOverride) overridesByType.get(rendererType);
      if (ovr != null) {
        TrackGroupInfo group = ovr.group;
        AbstractCollection tracks = ovr.tracks;
        boolean hasTracks = !tracks.isEmpty();
        int indexOfGroup = rendererGroups[idx].indexOf(group);
        boolean ok = indexOfGroup != -1;
        if (hasTracks && ok) {
          int[] trackArray = SplitUtils.toIntArray(tracks);
          outOverrides[idx] = new hs1(group, trackArray);
        } else {
          outOverrides[idx] = null;
        }
      }
      idx++;
    }
  }

  /**
   * Builds candidate configurations from every group of every renderer whose type matches. Support
   * level 0 is skipped. Level 1 becomes a single-track list. Any other level starts a list that
   * also takes later level-2 tracks compatible with the starting track, marking them consumed so
   * they cannot start their own list. With levels [2,1,2] and track 0 compatible with track 2, the
   * result is [[t0,t2],[t1]]. The comparator picks the best list, and null is returned when there
   * are none.
   */
  public static Pair selectTracksForType(
      int type,
      MappedTrackInfo mappedTrackInfo,
      int[][][] formatSupport,
      TrackSupportEvaluator evaluator,
      Comparator comparator) {
    ArrayList configurations = new ArrayList();
    int i = 0;
    int rendererCount = mappedTrackInfo.rendererCount;
    while (i < rendererCount) {
      int rType = mappedTrackInfo.b[i];
      if (type == rType) {
        TrackGroupArray groupArray = mappedTrackInfo.c[i];
        for (int j = 0; j < groupArray.length; ++j) {
          TrackGroupInfo group = groupArray.get(j);
          TrackInfoList prefs = evaluator.evaluate(i, group, formatSupport[i][j]);
          // This assumes the evaluator returns one entry per track, because prefs is indexed up to
          // group.length - 1.
          boolean[] consumed = new boolean[group.length];

          for (int k = 0; k < consumed.length; ++k) {
            BaseFormatInfo track = (BaseFormatInfo) prefs.get(k);
            int level = track.getSupportLevel();
            if (!consumed[k] && level != 0) {
              AbstractCollection configuration;
              if (level == 1) {
                configuration = ImmutableList.of(track);
              } else {
                configuration = new ArrayList();
                configuration.add(track);
                for (int l = k + 1; l < consumed.length; ++l) {
                  BaseFormatInfo other = (BaseFormatInfo) prefs.get(l);
                  if (other.getSupportLevel() == 2 && track.isCompatibleWith(other)) {
                    configuration.add(other);
                    consumed[l] = true;
                  }
                }
              }
              configurations.add(configuration);
            }
          }
        }
      }
      i++;
    }

    if (configurations.isEmpty()) {
      return null;
    } else {
      List bestConfiguration = (List) Collections.max(configurations, comparator);
      int[] trackIndices = new int[bestConfiguration.size()];

      for (int index = 0; index < bestConfiguration.size(); ++index) {
        trackIndices[index] = ((BaseFormatInfo) bestConfiguration.get(index)).trackIndex;
      }

      // Each configuration is built inside one group loop, so its first track supplies the group
      // and renderer index that are valid for all of its tracks.
      BaseFormatInfo bestTrack = (BaseFormatInfo) bestConfiguration.get(0);
      return Pair.create(
        new hs1(bestTrack.group, trackIndices), bestTrack.rendererIndex);
    }
  }

  /**
   * Looks up each renderer's group array in its rendererOverrides map. A key mapped to null clears
   * that renderer's entry. A key mapped to a non-null value calls Logger3.fail() and returns at
   * once, so later renderers keep their entries.
   */
  public static void clearDisabledRenderers(
      MappedTrackInfo mappedTrackInfo, FormatSupport params, hs1[] overrides) {
    int rendererCount = mappedTrackInfo.rendererCount;
    for (int i = 0; i < rendererCount; i++) {
      TrackGroupArray groups = mappedTrackInfo.c[i];
      Map m = (Map) params.rendererOverrides.get(i);
      boolean present = m != null && m.containsKey(groups);
      if (present) {
        Map m2 = (Map) params.rendererOverrides.get(i);
        if (m2 != null && m2.get(groups) != null) {
          Logger3.fail();
          return;
        }
        overrides[i] = null;
      }
    }
  }

  /**
   * Returns null when tunneling.mode is 2. Otherwise, among tracks whose support passes
   * BitFlags.matches, it keeps the candidate that ranks highest on withinCapabilities and then
   * score. The comparison uses a strict > 0, so on a tie the earlier track stays. The result holds
   * one track index.
   */
  public static hs1 selectAnyTrack(
      TrackGroupArray trackGroups, int[][] formatSupport, FormatSupport params) {
    if (params.tunneling.mode == 2) {
      return null;
    }

    TrackGroupInfo match = null;
    int matchIndex = 0;
    TrackCandidate fallback = null;
    int i = 0;

    while (i < trackGroups.length) {
      TrackGroupInfo g = trackGroups.get(i);
      int[] support = formatSupport[i];
      int j = 0;
      while (j < g.length) {
        int sup = support[j];
        if (BitFlags.matches(sup, params.formatSupport)) {
          Format format = g.formats[j];
          TrackCandidate candidate = new TrackCandidate(format, sup);
          if (fallback == null
              || ComparisonChain.a
                  .c(candidate.withinCapabilities, fallback.withinCapabilities)
                  .compare(candidate.score, fallback.score)
                  .result() > 0) {
            fallback = candidate;
            match = g;
            matchIndex = j;
          }
        }
        j++;
      }
      i++;
    }

    if (match != null) {
      return new hs1(match, matchIndex);
    }

    return null;
  }

  /**
   * Works only on bits of formatSupport. At least one bit of 0xe00 is required. requiresOffload
   * also needs bit 0x800, so 0x400 alone fails. requiresSize passes when N and O are both 0 or
   * when bit 0x400 is set.
   */
  public static boolean isSupported(FormatSupport params, int formatSupport, Format format) {
    if ((formatSupport & 0xe00) == 0) {
      return false;
    }

    if (params.tunneling.requiresOffload && (formatSupport & 0x800) == 0) {
      return false;
    }

    return !params.tunneling.requiresSize
        || (format.N == 0 && format.O == 0)
        || (formatSupport & 0x400) != 0;
  }

  /**
   * A FormatSupport argument becomes pendingParameters as the same object. Any other
   * SelectionParameters is merged onto the current pending values through a builder. parameters is
   * not touched until setParameters is called.
   */
  public final void setParametersFrom(SelectionParameters newParameters) {
    if (newParameters == null) return;

    if (newParameters instanceof FormatSupport) {
      pendingParameters = (FormatSupport) newParameters;
    } else {
      ParametersBuilder builder = new ParametersBuilder(pendingParameters);
      builder.copyFrom(newParameters);
      FormatSupport merged = new FormatSupport(builder);
      pendingParameters = merged;
    }
  }

  /**
   * parameters must be non-null, because equals is called on it. The new value is stored even when
   * it is equal, but the warning and the listener message with code 10 are sent only when it
   * differs.
   */
  public final void setParameters(FormatSupport newParameters) {
    boolean changed = !parameters.equals(newParameters);
    parameters = newParameters;

    if (changed) {
      if (newParameters.audioChannelCountConstraints && context == null) {
        String msg =
            "Audio channel count constraints cannot be applied without reference to Context. "
                + "Build the track selector instance with one of the non-deprecated constructors that take a Context argument.";
        Log2.warn("DefaultTrackSelector", msg);
      }

      fs1 l = this.listener;
      if (l != null) {
        int eventType = 10;
        l.messageHandler.obtain(eventType, newParameters).send();
      }
    }
  }
}
