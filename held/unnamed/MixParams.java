/*
 * An immutable record of eight mix settings: an in-point and a length in microseconds, a rate, a
 * gain, a bass-swap flag with its position, a fade-through flag and a handoff value. The first
 * constructor takes a presence bitmask and fails unless all eight fields were seen, and it reports
 * the failure through the MixSerializer descriptor. The second constructor takes the values
 * directly and checks nothing. equals, hashCode and toString all cover the same eight fields in
 * the same order.
 */
package unnamed;

public final class MixParams {
    /**
     * A single shared SerializerHolder4 instance, created when the class loads.
     */
    public static final SerializerHolder4 Companion = new SerializerHolder4();
    public final long inPointUs;
    public final float rate;
    public final float gain;
    public final long lengthUs;
    public final boolean bassSwap;
    public final float bassSwapAt;
    public final boolean fadeThrough;
    public final float handoff;

    /**
     * Each of the low eight bits of seenMask marks one field as present. Example: 0x7F leaves bit
     * 7 clear, so 0x7F & 255 = 127, which is not 255, and construction fails.
     */
    public MixParams(
            int seenMask,
            long inPointUs,
            float rate,
            float gain,
            long lengthUs,
            boolean bassSwap,
            float bassSwapAt,
            boolean fadeThrough,
            float handoff) {
        // All eight fields must have been present
        if (255 != (seenMask & 255)) {
            // The helper receives the actual mask, the required mask 255 and the descriptor to
            // build its error. If it ever returned, throw null would raise a NullPointerException,
            // so no object is ever built with fields missing.
            ComposeUtils.throwUnsupportedFlags(seenMask, 255, MixSerializer.INSTANCE.descriptor());
            throw null;
        }
        this.inPointUs = inPointUs;
        this.rate = rate;
        this.gain = gain;
        this.lengthUs = lengthUs;
        this.bassSwap = bassSwap;
        this.bassSwapAt = bassSwapAt;
        this.fadeThrough = fadeThrough;
        this.handoff = handoff;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MixParams)) {
            return false;
        }
        MixParams mixParams = (MixParams) obj;
        if (this.inPointUs != mixParams.inPointUs) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and separates 0.0f from -0.0f, unlike ==. This
        // keeps the float checks in line with hash values based on Float.hashCode.
        if (Float.compare(this.rate, mixParams.rate) != 0) {
            return false;
        }
        if (Float.compare(this.gain, mixParams.gain) != 0) {
            return false;
        }
        if (this.lengthUs != mixParams.lengthUs) {
            return false;
        }
        if (this.bassSwap != mixParams.bassSwap) {
            return false;
        }
        if (Float.compare(this.bassSwapAt, mixParams.bassSwapAt) != 0) {
            return false;
        }
        if (this.fadeThrough != mixParams.fadeThrough) {
            return false;
        }
        return Float.compare(this.handoff, mixParams.handoff) == 0;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order with multiplier 31 through the helper calls.
        // Reordering the calls would change every hash value.
        int head =
                CasUtils.combineHashFloat(
                        CasUtils.combineHashFloat(
                                        Long.hashCode(this.inPointUs) * 31, 31, this.rate),
                        31,
                        this.gain);
        int combined =
                HashCombiner.combineBoolean(
                        CasUtils.combineHashFloat(
                                HashCombiner.combineBoolean(
                                        HashCombiner.combineLong(
                                                this.lengthUs, head, 31),
                                        31,
                                        this.bassSwap),
                                31,
                                this.bassSwapAt),
                        31,
                        this.fadeThrough);
        // handoff comes last, and its Float.hashCode is added without a further multiply.
        return Float.hashCode(this.handoff) + combined;
    }

    @Override
    public final String toString() {
        return "Mix(inPointUs="
                + this.inPointUs
                + ", rate="
                + this.rate
                + ", gain="
                + this.gain
                + ", lengthUs="
                + this.lengthUs
                + ", bassSwap="
                + this.bassSwap
                + ", bassSwapAt="
                + this.bassSwapAt
                + ", fadeThrough="
                + this.fadeThrough
                + ", handoff="
                + this.handoff
                + ")";
    }

    /**
     * The parameter order differs from the field order. lengthUs comes second, and the two
     * booleans follow bassSwapAt, so callers must pass arguments in this order. No presence check
     * is made here.
     */
    public MixParams(
            long inPointUs,
            long lengthUs,
            float rate,
            float gain,
            float bassSwapAt,
            boolean bassSwap,
            boolean fadeThrough,
            float handoff) {
        this.inPointUs = inPointUs;
        this.rate = rate;
        this.gain = gain;
        this.lengthUs = lengthUs;
        this.bassSwap = bassSwap;
        this.bassSwapAt = bassSwapAt;
        this.fadeThrough = fadeThrough;
        this.handoff = handoff;
    }
}
