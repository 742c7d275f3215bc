/*
 * Keeps a PeriodHolder per playback session under a generated id and tracks which one is selected.
 * Holders match events by window index or by a media period id's sequence and ad position, with
 * the sequence kept in requestedPositionUs. The two event methods move the selection, skip stale
 * sequences, create ad and content holders, and report the selected holder through
 * onSessionActive.
 */
package unnamed;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;
import androidx.media3.exoplayer.analytics.DefaultPlaybackSessionManager;
import androidx.media3.exoplayer.analytics.PlaybackSessionManager;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import com.google.common.base.Supplier;

import java.util.Collection;
import java.util.HashMap;
import java.util.Random;

public final class AdPlaybackTracker {
    public static final Supplier<String> DEFAULT_ID_GENERATOR = DefaultPlaybackSessionManager.DEFAULT_SESSION_ID_GENERATOR;
    public static final Random RANDOM = new Random();
    /**
     * Only onSessionActive is called on it. Its other uses just throw NullPointerException when it
     * is unset, so it must be assigned before events arrive.
     */
    public PlaybackSessionManager.Listener adPlaybackState;
    public String selectedId;
    public final Timeline.Window periodStates = new Timeline.Window();
    public final Timeline.Period windowStates = new Timeline.Period();
    public final HashMap statesById = new HashMap<>();
    public Timeline currentStatus = Timeline.EMPTY;
    /**
     * -1 means nothing is recorded. Otherwise, sequences up to this value count as stale when no
     * selected holder supplies a minimum.
     */
    public long lastSeekUs = -1L;

    public final void updateLastSeek(PeriodHolder periodHolder) {
        long position = periodHolder.requestedPositionUs;
        // Only a prepared holder with a known sequence updates lastSeekUs, but the selection is
        // cleared either way.
        if (position != -1L && periodHolder.prepared) {
            this.lastSeekUs = position;
        }
        this.selectedId = null;
    }

    public final PeriodHolder getOrCreateState(int windowIndex, MediaPeriodId key2) {
        HashMap states = this.statesById;
        PeriodHolder best = null;
        long bestPosition = Long.MAX_VALUE;
        for (PeriodHolder holder : (Collection<PeriodHolder>) states.values()) {
            long requested = holder.requestedPositionUs;
            MediaPeriodId holderKey = holder.mediaPeriodId;
            // a holder without a sequence number adopts the key's one once it is not older than the selected one
            if (requested == -1L && windowIndex == holder.windowIndex && key2 != null) {
                long sequence = key2.windowSequenceNumber;
                AdPlaybackTracker owner = holder.periodQueue;
                PeriodHolder selected = (PeriodHolder) owner.statesById.get(owner.selectedId);
                long minSequence;
                // The minimum is the selected holder's sequence, or lastSeekUs + 1 when there is
                // none or it has none. With lastSeekUs at 4, sequence 5 is accepted and 4 is not.
                if (selected == null || (minSequence = selected.requestedPositionUs) == -1L) {
                    minSequence = owner.lastSeekUs + 1L;
                }
                if (sequence >= minSequence) {
                    holder.requestedPositionUs = sequence;
                }
            }
            long sequence;
            // With a known sequence, a keyless holder matches only a non-ad key with the same
            // sequence, and a keyed holder needs equal sequence, ad group and ad index. Otherwise
            // matching falls back to the window index.
            if (key2 != null && (sequence = key2.windowSequenceNumber) != -1L) {
                if (holderKey == null ? key2.isAd() || sequence != holder.requestedPositionUs : sequence != holderKey.windowSequenceNumber || key2.adGroupIndex != holderKey.adGroupIndex || key2.adIndexInAdGroup != holderKey.adIndexInAdGroup) {
                    continue;
                }
            } else if (windowIndex != holder.windowIndex) {
                continue;
            }
            long position = holder.requestedPositionUs;
            // A matching holder without a sequence replaces the current best and beats later
            // numbered ones. Otherwise the lowest sequence wins, so 5 and 3 give 3. On a tie, a
            // later holder replaces the best only when both carry keys.
            if (position != -1L && position >= bestPosition) {
                if (position == bestPosition) {
                    if (best.mediaPeriodId != null && holderKey != null) {
                        best = holder;
                    }
                }
                continue;
            }
            best = holder;
            bestPosition = position;
        }
        // With no match, a new holder is stored under a freshly generated id, so this method never
        // returns null.
        if (best == null) {
            String id = DEFAULT_ID_GENERATOR.get();
            best = new PeriodHolder(this, id, windowIndex, key2);
            states.put(id, best);
        }
        return best;
    }

    public final synchronized String getStateId(Timeline timelineView, MediaPeriodId key2) {
        return getOrCreateState(timelineView.getPeriodByUid(key2.periodUid, this.windowStates).windowIndex, key2).id;
    }

    public final void onTimelineChanged(EventTime token) {
        Timeline timelineView = token.timeline;
        int windowIndex = token.windowIndex;
        MediaPeriodId key2 = token.mediaPeriodId;
        boolean empty = timelineView.isEmpty();
        String selected = this.selectedId;
        HashMap states = this.statesById;
        // On an empty timeline, the selected holder's sequence is recorded as the last seek and
        // the selection is cleared. getClass throws if the selected id has no holder.
        if (empty) {
            if (selected != null) {
                PeriodHolder periodHolder = (PeriodHolder) states.get(selected);
                periodHolder.getClass();
                updateLastSeek(periodHolder);
                return;
            }
        } else {
            PeriodHolder previous = (PeriodHolder) states.get(selected);
            this.selectedId = getOrCreateState(windowIndex, key2).id;
            updateSelectedState(token);
            if (key2 != null) {
                long sequence = key2.windowSequenceNumber;
                if (key2.isAd()) {
                    // An ad with the same sequence, ad group and ad index as the previous holder
                    // needs nothing more. Otherwise a content holder for the same period and
                    // sequence is looked up or created.
                    if (previous != null && previous.requestedPositionUs == sequence) {
                        MediaPeriodId previousKey = previous.mediaPeriodId;
                        if (previousKey != null && previousKey.adGroupIndex == key2.adGroupIndex && previousKey.adIndexInAdGroup == key2.adIndexInAdGroup) {
                            return;
                        }
                    }
                    getOrCreateState(windowIndex, new MediaPeriodId(key2.periodUid, sequence));
                    this.adPlaybackState.getClass();
                }
            }
        }
    }

    public final synchronized void updateSelectedState(EventTime token) {
        this.adPlaybackState.getClass();
        if (token.timeline.isEmpty()) {
            return;
        }
        MediaPeriodId key2 = token.mediaPeriodId;
        if (key2 != null) {
            long sequence = key2.windowSequenceNumber;
            // Events whose sequence lies below the minimum are dropped, using the same rule as the
            // pre-pass in getOrCreateState.
            if (sequence != -1L) {
                PeriodHolder periodHolder = (PeriodHolder) this.statesById.get(this.selectedId);
                long minSequence;
                if (periodHolder == null || (minSequence = periodHolder.requestedPositionUs) == -1L) {
                    minSequence = this.lastSeekUs + 1L;
                }
                if (sequence < minSequence) {
                    return;
                }
            }
            PeriodHolder periodHolder2 = (PeriodHolder) this.statesById.get(this.selectedId);
            if (periodHolder2 != null && periodHolder2.requestedPositionUs == -1L && periodHolder2.windowIndex != token.windowIndex) {
                return;
            }
        }
        PeriodHolder state = getOrCreateState(token.windowIndex, token.mediaPeriodId);
        if (this.selectedId == null) {
            this.selectedId = state.id;
        }
        MediaPeriodId key22 = token.mediaPeriodId;
        if (key22 != null && key22.isAd()) {
            MediaPeriodId key23 = token.mediaPeriodId;
            // A non-ad id for the same period and sequence whose next ad group is the playing one.
            // Its holder is marked prepared only once.
            MediaPeriodId key24 = new MediaPeriodId(key23.periodUid, key23.windowSequenceNumber, key23.adGroupIndex);
            PeriodHolder adState = getOrCreateState(token.windowIndex, key24);
            if (!adState.prepared) {
                adState.prepared = true;
                token.timeline.getPeriodByUid(token.mediaPeriodId.periodUid, this.windowStates);
                this.windowStates.getAdGroupTimeUs(token.mediaPeriodId.adGroupIndex);
                this.adPlaybackState.getClass();
            }
        }
        if (!state.prepared) {
            state.prepared = true;
            this.adPlaybackState.getClass();
        }
        // released is set the first time the selected holder is reported, so onSessionActive does
        // not fire again for it while the flag stays set.
        if (state.id.equals(this.selectedId) && !state.released) {
            state.released = true;
            this.adPlaybackState.onSessionActive(token, state.id);
        }
    }
}
