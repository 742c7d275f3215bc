/*
 * Builds one TransitionPlan from two Documents through a fixed chain of steps: tempo fit, key
 * check, transition type, cue points, overlap length, a fade-through segue, gain and score. A
 * rationale line is appended at most steps. The type starts as RollingBlend or FadeThrough and
 * afterwards can only drop, to FadeThrough and then Cut. Because later steps read the type as
 * already lowered, the order of steps matters. computeMixOutPosition supplies the outgoing out
 * point, and no state is kept between calls.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

/**
 * Plans the transition from an outgoing to an incoming track and records the reason for each choice.
 */
public final class TransitionPlanner {

    public final TransitionPlan planTransition(Document outgoing, Document incoming, float requestedTempoScale, float loudnessOffsetDb) {
        List<String> rationale = new ArrayList();
        // NaN, infinite, zero or negative scales all become 1.0. NaN and infinities fail the
        // finite test because their absolute value is not at most Float.MAX_VALUE.
        float tempoScale = Math.abs(requestedTempoScale) <= Float.MAX_VALUE ? requestedTempoScale > 0.0F ? requestedTempoScale : 1.0F : 1.0F;
        
        TempoFit tempoFit;
        if (!outgoing.hasTempo() || !incoming.hasTempo()) {
            rationale.add("tempo unknown for at least one track; no beat matching");
            tempoFit = new TempoFit();
        } else {
            float outgoingTempo = outgoing.getTempo() * tempoScale;
            List<Float> foldRatios = CollectionsKt.listOf(new Float[]{0.5F, 1.0F, 2.0F});
            List tempoFolds = new ArrayList(foldRatios.size());
            for (Number ratio : foldRatios) {
                float foldRatio = ratio.floatValue();
                tempoFolds.add(new Pair(foldRatio, incoming.getTempo() * foldRatio));
            }
            Iterator iterator = tempoFolds.iterator();
            if (!iterator.hasNext()) {
                Logger2.throwNoSuchElement();
                return null;
            }
            Object bestCandidate = iterator.next();
            if (iterator.hasNext()) {
                // Pick the fold whose tempo is closest to the outgoing tempo on a log2 scale
                float bestDistance = Math.abs(MathKt.log2(((Number) ((Pair) bestCandidate).getSecond()).floatValue() / outgoingTempo));
                do {
                    Object candidate = iterator.next();
                    float distance = Math.abs(MathKt.log2(((Number) ((Pair) candidate).getSecond()).floatValue() / outgoingTempo));
                    // The strict comparison keeps the earlier fold on a tie. With outgoing 128 and
                    // incoming 70, the folds 35, 70 and 140 lie about 1.87, 0.87 and 0.13 apart on
                    // a log2 scale, so 140 wins.
                    if (Float.compare(bestDistance, distance) > 0) {
                        bestCandidate = candidate;
                        bestDistance = distance;
                    }
                } while (iterator.hasNext());
            }
            Pair bestFold = (Pair) bestCandidate;
            
            float rawFoldRatio = ((Number) bestFold.component1()).floatValue();
            // In that example the rate is 128 / 140 ≈ 0.914 and the gap is 0.086. That falls in
            // the stretch-limit band, so the pair is not beat matched.
            float playbackRate = outgoingTempo / ((Number) bestFold.component2()).floatValue();
            float playbackGap = Math.abs(playbackRate - 1.0F);
            
            if (rawFoldRatio != 1.0F) {
                rationale.add("incoming tempo folded by " + (rawFoldRatio > 1.0F ? "double" : "half") + " time");
            }
            
            if (playbackGap > 0.12F) {
                rationale.add("tempo gap too wide to beat match");
            } else if (playbackGap > 0.06F) {
                rationale.add("tempo gap exceeds the stretch limit");
            } else {
                rationale.add("tempo matched within " + MathKt.roundToInt(playbackGap * 100.0F) + "% of the audible deck");
            }
            
            // The min of 0.06 and 0.12 is 0.06, so only gaps up to 6% count as beat matched.
            tempoFit = new TempoFit(playbackGap <= Math.min(0.06F, 0.12F), playbackRate, playbackGap);
        }
        
        MusicalKey outKey = ActionButton.parseKey(outgoing.getKey());
        MusicalKey inKey = ActionButton.parseKey(incoming.getKey());
        boolean keysKnown = (outKey != null) && (inKey != null);
        // Unknown keys count as compatible, so a missing key does not block a RollingBlend on its
        // own. A known pair must be at most 1 apart by keyDistance.
        boolean harmonicMatch = !keysKnown || (ActionButton.keyDistance(outKey, inKey) <= 1);
        
        if (!keysKnown) {
            rationale.add("key unknown; short overlap preferred");
        } else if (harmonicMatch) {
            rationale.add("keys " + outKey + " and " + inKey + " are harmonically compatible");
        } else {
            rationale.add("keys " + outKey + " and " + inKey + " clash; fade through avoids harmonic overlap");
        }
        
        boolean barsAvailable = outgoing.hasBarGrid() && incoming.hasBarGrid();
        // RollingBlend needs a beat match, compatible or unknown keys, and bar grids on both
        // tracks; anything else starts as FadeThrough.
        TransitionType transitionType = (tempoFit.isBeatMatched() && harmonicMatch && barsAvailable) ? TransitionType.RollingBlend : TransitionType.FadeThrough;
        
        if (transitionType == TransitionType.RollingBlend) {
            rationale.add("bar-aligned blend with a bass handoff");
        } else {
            rationale.add("brief sequential fade; no unsupported echo or filter effect");
        }
        
        float playbackRate = transitionType.isBeatAligned() ? tempoFit.getRate() : 1.0F;
        
        long inStart;
        if (transitionType.isBeatAligned()) {
            Long rawCue = incoming.getCueInSamples();
            long requestedPos;
            if (rawCue != null) {
                long cueValue = rawCue.longValue();
                // A cue outside [start, end) is ignored in favour of the incoming start.
                if (cueValue >= incoming.getStartSamples() && cueValue < incoming.getEndSamples()) {
                    requestedPos = cueValue;
                } else {
                    requestedPos = incoming.getStartSamples();
                }
            } else {
                requestedPos = incoming.getStartSamples();
            }
            inStart = incoming.clampSamples(requestedPos, incoming.getStartSamples(), incoming.getEndSamples());
        } else {
            inStart = incoming.getStartSamples();
        }
        
        rationale.add("mixing in at " + MathKt.roundToInt(incoming.samplesToSeconds(inStart)) + "s");
        
        long outStart = computeMixOutPosition(outgoing);
        
        if (transitionType.isBeatAligned()) {
            long[] outBars = outgoing.getBarStarts();
            // The incoming check runs only when the outgoing point sits on a bar. Both points must
            // be exact bar starts.
            boolean alignedOut = outBars != null && ArraysKt.contains(outBars, outStart);
            long[] inBars;
            boolean alignedIn = alignedOut && (inBars = incoming.getBarStarts()) != null && ArraysKt.contains(inBars, inStart);
            if (!alignedOut || !alignedIn) {
                transitionType = TransitionType.FadeThrough;
                inStart = incoming.getStartSamples();
                // A cue point does not sit on a bar start, so beat alignment is dropped
                rationale.add("no bar inside the audible cue bounds; using a safe fade");
            }
        }
        
        rationale.add("mixing out at " + MathKt.roundToInt(outgoing.samplesToSeconds(outStart)) + "s, bounded by audible tail");
        
        // Outgoing durations are divided by tempoScale and incoming ones by playbackRate, giving
        // seconds as heard after the rate change.
        double outRemainingSec = outgoing.samplesToSeconds(outgoing.getEndSamples() - outStart) / tempoScale;
        double rawInRemainingSec = incoming.samplesToSeconds(incoming.getEndSamples() - inStart);
        double inRemainingSec = rawInRemainingSec / playbackRate;
        
        // A bar is four beats, so at 120 BPM and scale 1 a beat is 0.5 s and a bar is 2 s. Without
        // an outgoing tempo both are 0, which turns off bar counting below.
        double secondsPerBeat = outgoing.hasTempo() ? (60.0 / (outgoing.getTempo() * tempoScale)) : 0.0;
        double secondsPerBar = secondsPerBeat * 4;
        double targetDuration = transitionType.isBeatAligned() ? Math.min(transitionType.getMaxBars() * secondsPerBar, 32.0) : 1.2;
        
        // The overlap may use at most the outgoing remainder, half the incoming remainder and the
        // target. A negative result becomes 0.
        double availableSec = Math.min(outRemainingSec, Math.min(inRemainingSec * 0.5, targetDuration));
        double validAvailableSec = RangesKt.coerceAtLeast(availableSec, 0.0);
        
        // The 1e-6 margin keeps a value just under a whole bar, such as 15.9999999 s at 2 s per
        // bar, from flooring to 7. Bars are then rounded down to a multiple of four: 17 s gives 8
        // bars and a 16 s overlap, while 6 s gives 3 bars, rounded to 0, and a 1.2 s overlap.
        int matchingBars = transitionType.isBeatAligned() && secondsPerBar > 0.0 ? (int) Math.floor((validAvailableSec + 1.0E-6) / secondsPerBar) : 0;
        int alignedBars = (matchingBars / 4) * 4;
        
        double overlapSec;
        if (alignedBars >= 4) {
            overlapSec = alignedBars * secondsPerBar;
        } else {
            overlapSec = Math.min(validAvailableSec, 1.2);
        }
        
        if (transitionType.isBeatAligned() && alignedBars < 4) {
            transitionType = TransitionType.FadeThrough;
            inStart = incoming.getStartSamples();
            // Beat alignment was active but the final musical bar overlaps turned out to be under the minimum
            rationale.add("not enough audible tail for a four-bar blend");
        }
        
        float crossFadeWeight = 0.5F;
        if (transitionType == TransitionType.FadeThrough) {
            double outTailSec = outgoing.samplesToSeconds(outgoing.getEndSamples() - outgoing.getStartSamples());
            double scaledTailSec = outTailSec / tempoScale;
            // The fade is four bars, or 5 s without a tempo, kept within 3 to 8 s and at most a
            // quarter of the whole scaled outgoing length. At 120 BPM that is 8 s, cut to 5 s for
            // a 20 s track.
            double rawFadeDur = (secondsPerBar > 0.0) ? (4 * secondsPerBar) : 5.0;
            double fadeBarsDuration = RangesKt.coerceIn(rawFadeDur, 3.0, 8.0);
            fadeBarsDuration = RangesKt.coerceAtMost(fadeBarsDuration, scaledTailSec * 0.25);
            
            SegueSpec segue = null;
            if (scaledTailSec > 0.0 && outgoing.getSampleRate() > 0 && fadeBarsDuration > 0.0) {
                rawInRemainingSec = incoming.samplesToSeconds(incoming.getEndSamples() - incoming.getStartSamples());
                // The incoming lead is 0.4 s, or half the incoming length if that is shorter, and
                // never negative.
                double inRemainingSeconds = RangesKt.coerceAtMost(0.4, rawInRemainingSec * 0.5);
                inRemainingSeconds = RangesKt.coerceAtLeast(inRemainingSeconds, 0.0);
                
                // Converts the fade back to source samples. For example, 5 s at scale 1 and 44100
                // Hz starts it 220500 samples before the outgoing end, but never before the start.
                long fadeInSamples = (long)(fadeBarsDuration * tempoScale * outgoing.getSampleRate());
                long fadeStartPos = outgoing.getEndSamples() - fadeInSamples;
                fadeStartPos = RangesKt.coerceAtLeast(fadeStartPos, outgoing.getStartSamples());
                
                double totalFadeDuration = fadeBarsDuration + inRemainingSeconds;
                // The weight is the fade's share of the whole segue: a 5 s fade with a 0.4 s lead
                // gives about 0.93.
                float fadeWeight = (float)(fadeBarsDuration / totalFadeDuration);
                segue = new SegueSpec(fadeStartPos, fadeBarsDuration, totalFadeDuration, fadeWeight);
            }
            
            if (segue != null) {
                outStart = segue.getStartSamples();
                overlapSec = segue.getOverlapSeconds();
                crossFadeWeight = segue.getFadeRatio();
                
                // Selected single-deck segue fading out over the final track section
                rationale.add("segue: plays to its ending, fading over the last " + MathKt.roundToInt(segue.getFadeSeconds()) + "s");
            }
        }
        
        // With no overlap left, the plan becomes a Cut with no bars.
        if (overlapSec <= 0.0) {
            transitionType = TransitionType.Cut;
            alignedBars = 0;
            overlapSec = 0.0;
        }
        
        // The 1e-3 tolerance keeps an overlap equal to the target from being reported as
        // shortened.
        if (overlapSec + 1.0E-3 < targetDuration) {
            // Overlap was shortened to fit into the usable audible region
            rationale.add("overlap shortened to fit both audible regions");
        }
        
        float referencePlaybackRate = transitionType.isBeatAligned() ? playbackRate : 1.0F;
        
        Float rawIncomingLoudness = incoming.getLoudness();
        Float loudnessVal = rawIncomingLoudness != null && Math.abs(rawIncomingLoudness.floatValue()) <= Float.MAX_VALUE ? rawIncomingLoudness : null;
        
        float preferredGainDb;
        if (loudnessVal == null) {
            rationale.add("incoming loudness unknown; unity gain");
            preferredGainDb = 0.0F;
        } else {
            Float rawOutLoudness = outgoing.getLoudness();
            float targetLoudness;
            if (rawOutLoudness != null && Math.abs(rawOutLoudness.floatValue()) <= Float.MAX_VALUE) {
                // The target is the outgoing loudness plus the offset, with a non-finite offset
                // counted as 0. With no usable outgoing loudness the target is -14.
                targetLoudness = rawOutLoudness + (Math.abs(loudnessOffsetDb) <= Float.MAX_VALUE ? loudnessOffsetDb : 0.0F);
            } else {
                targetLoudness = -14.0F;
            }
            
            float loudnessDiff = targetLoudness - loudnessVal;
            // Example: a target of -10, incoming -16 and a true peak of -3 give 6 dB. The peak
            // limit -1 - (-3) then lowers it to 2 dB, so the clamped message is used.
            float clampedGain = RangesKt.coerceIn(loudnessDiff, -9.0F, 9.0F);
            
            Number rawPeak = incoming.getTruePeak();
            Number truePeak = rawPeak != null && Math.abs(rawPeak.floatValue()) <= Float.MAX_VALUE ? rawPeak : null;
            if (truePeak != null) {
                clampedGain = Math.min(clampedGain, -1.0F - truePeak.floatValue());
            }
            
            if (clampedGain == loudnessDiff) {
                // Applied incoming track gain adjustment value
                rationale.add(Strings.withAffixes(MathKt.roundToInt(clampedGain), "levelling incoming track by ", "dB"));
            } else {
                // Loudness gain adjustment was adjusted down to maintain headroom
                rationale.add(Strings.withAffixes(MathKt.roundToInt(clampedGain), "loudness correction clamped to ", "dB for headroom"));
            }
            
            // The peak limit can push the gain below -9 (a peak of 10 gives -11), so the floor is
            // applied again here.
            preferredGainDb = RangesKt.coerceAtLeast(clampedGain, -9.0F);
        }
        
        float baseScore = 0.0F;
        if (tempoFit.isBeatMatched()) {
            // Adds 0.45 × (1 − 0.4 × gap / 0.06): 0.45 with no gap, 0.36 at 3% and 0.27 at 6%.
            baseScore += 0.45F * (1.0F - tempoFit.getGap() / Math.max(0.06F, 0.001F) * 0.4F);
        }
        if (keysKnown && harmonicMatch) {
            baseScore += 0.15F;
        } else if (!keysKnown) {
            baseScore += 0.075F;
        }
        
        List nonNullCues = CollectionsKt.listOfNotNull(new Long[]{outgoing.getCueOutSamples(), incoming.getCueInSamples()});
        // Each cue present adds 0.125, and bar grids on both tracks add 0.15, so the highest raw
        // score is 0.45 + 0.15 + 0.25 + 0.15 = 1.0.
        baseScore += 0.125F * nonNullCues.size();
        baseScore += (barsAvailable ? 0.15F : 0.0F);
        
        // A Cut scores at least 0.2, and the final score is kept within 0 to 1.
        float score = transitionType == TransitionType.Cut ? Math.max(baseScore, 0.2F) : baseScore;
        float coercedScore = RangesKt.coerceIn(score, 0.0F, 1.0F);
        
        return new TransitionPlan(
            outgoing.getId(),
            incoming.getId(),
            outStart,
            inStart,
            transitionType,
            transitionType.isBeatAligned() ? alignedBars : 0,
            overlapSec,
            referencePlaybackRate,
            preferredGainDb,
            coercedScore,
            rationale,
            crossFadeWeight
        );
    }

    /**
     * The fallback is the end minus 20 seconds of samples, never before the start. A cue out at
     * or after the start is used, but never later than the fallback.
     */
    public final long computeMixOutPosition(Document document) {
        // A negative sample rate counts as 0, which makes the fallback the end itself. At 44100 Hz
        // the tail is 882000 samples, so an end of 10000000 gives 9118000; a cue at 5000000 is
        // kept, while one at 9500000 becomes 9118000.
        double tailDurationSec = 20.0 * RangesKt.coerceAtLeast(document.getSampleRate(), 0);
        long targetFallback = RangesKt.coerceAtLeast(document.getEndSamples() - (long)tailDurationSec, document.getStartSamples());
        
        Long cueOutSamples = document.getCueOutSamples();
        long unboundedTarget;
        if (cueOutSamples != null) {
            long validCue = cueOutSamples.longValue();
            Long validatedCue = validCue >= document.getStartSamples() ? Long.valueOf(validCue) : null;
            if (validatedCue != null) {
                unboundedTarget = RangesKt.coerceAtMost(validatedCue.longValue(), targetFallback);
            } else {
                unboundedTarget = targetFallback;
            }
        } else {
            unboundedTarget = targetFallback;
        }
        
        return document.clampSamples(unboundedTarget, document.getStartSamples(), targetFallback);
    }
}
