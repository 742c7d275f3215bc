/*
 * Drives two decks of NativeAudioEngine, slots 0 and 1: currentSlot plays while 1 - currentSlot is
 * prepared. enqueueClip cues the idle deck, setFadeTarget switches to it by cut or crossfade, and
 * start and stop tear down pending work. Crossfade 0 stands for deck 0 and 1 for deck 1.
 */
package unnamed;

import com.garmetix.engine.NativeAudioEngine;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public final class AudioSlotPlayer {
    public final NativeAudioEngine engine;
    public volatile int pendingId;
    public volatile List<Long> pendingIds;
    public int currentSlot = 0;

    public AudioSlotPlayer(NativeAudioEngine engineArg) {
        this.engine = engineArg;
        this.pendingIds = CollectionsKt.emptyList();
        this.pendingId = -1;
    }

    public final void stop() {
        // start cancels schedules and the idle deck first, so only the current deck is left to
        // stop here.
        start();
        int slot = this.currentSlot;
        this.engine.deckSetPlaying(slot, false);
        this.engine.deckUnload(slot);
        this.currentSlot = 0;
        this.engine.setCrossfade(0.0f);
        this.engine.deckSetGain(1.0f, 0);
        this.engine.deckSetRate(1.0f, 0);
        this.engine.setBassSwapEnabled(false);
    }

    public final boolean enqueueClip(TransitionPlan transitionPlan, String path, int outputRate, int sourceRate) {
        int nextSlot = 1 - this.currentSlot;
        this.engine.deckSetRate(transitionPlan.getIncomingRate(), nextSlot);
        float incomingGainDb = transitionPlan.getIncomingGainDb();
        // decibels to a linear gain factor
        this.engine.deckSetGain(incomingGainDb == 0.0f ? 1.0f : (float) Math.pow(10.0d, incomingGainDb / 20.0d), nextSlot);
        if (!this.engine.deckLoad(path, nextSlot, outputRate, 2)) {
            return false;
        }
        if (transitionPlan.getInPointSamples() > 0) {
            long inPointSamples = transitionPlan.getInPointSamples();
            // the in point is given at the source rate; rescale it to the output rate
            if (!this.engine.deckSeek(nextSlot, (sourceRate > 0 && outputRate > 0 && sourceRate != outputRate) ? (long) ((double) inPointSamples * outputRate / sourceRate) : inPointSamples)) {
                this.engine.deckUnload(nextSlot);
                return false;
            }
        }
        this.engine.deckSetPlaying(nextSlot, false);
        return true;
    }

    public final void start() {
        clearPending();
        this.engine.cancelTransition();
        // Snaps the mix fully onto the current deck before the other deck is unloaded.
        this.engine.setCrossfade(this.currentSlot == 1 ? 1.0f : 0.0f);
        int otherSlot = 1 - this.currentSlot;
        this.engine.deckSetPlaying(otherSlot, false);
        this.engine.deckUnload(otherSlot);
    }

    public final void clearPending() {
        for (Object id : this.pendingIds) {
            this.engine.cancelScheduled(((Number) id).longValue());
        }
        this.pendingIds = CollectionsKt.emptyList();
        this.pendingId = -1;
    }

    public final void setFadeTarget(TransitionPlan transitionPlan, int sampleRate) {
        int nextSlot = 1 - this.currentSlot;
        this.engine.setBassSwapEnabled(AppUtils.usesBassSwap(transitionPlan.getType()));
        // A cut or a non-positive length swaps decks at once, with no fade.
        if (transitionPlan.getType() == TransitionType.Cut || transitionPlan.getLengthSeconds() <= 0.0d) {
            this.engine.deckSetPlaying(nextSlot, true);
            this.engine.deckSetPlaying(this.currentSlot, false);
            this.engine.setCrossfade(nextSlot == 1 ? 1.0f : 0.0f);
            this.engine.deckUnload(this.currentSlot);
            this.currentSlot = nextSlot;
            return;
        }
        // The length is in samples, at least 1: 2.5 s at 48,000 gives 120,000. The fade runs from
        // the current deck's crossfade value to the next one's, and currentSlot changes as soon as
        // the fade begins.
        this.engine.beginTransition(RangesKt.coerceAtLeast((long) (transitionPlan.getLengthSeconds() * sampleRate), 1L), 1.0f - (nextSlot == 1 ? 1.0f : 0.0f), nextSlot == 1 ? 1.0f : 0.0f, 0.5f, AppUtils.isCurvedFade(transitionPlan.getType()), transitionPlan.getHandoffAt());
        this.currentSlot = nextSlot;
    }
}
