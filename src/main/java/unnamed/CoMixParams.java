/*
 * Immutable value holder for eight mix settings. It has positional componentN accessors in
 * constructor order and field-by-field equals, hashCode and toString.
 */
package unnamed;

public final class CoMixParams {
    public final double inPointMs;

    public final float rate;

    public final float gain;

    public final double lengthMs;

    public final boolean bassSwap;

    public final float bassSwapAt;

    public final boolean fadeThrough;

    public final float handoff;

    public CoMixParams(double inPointMs, float rate, float gain, double lengthMs, boolean bassSwap, float bassSwapAt, boolean fadeThrough, float handoff) {
        this.inPointMs = inPointMs;
        this.rate = rate;
        this.gain = gain;
        this.lengthMs = lengthMs;
        this.bassSwap = bassSwap;
        this.bassSwapAt = bassSwapAt;
        this.fadeThrough = fadeThrough;
        this.handoff = handoff;
    }

    /**
     * component1 to component8 return the fields in constructor order for positional
     * destructuring.
     */
    public final double component1() {
        return this.inPointMs;
    }

    public final float component2() {
        return this.rate;
    }

    public final float component3() {
        return this.gain;
    }

    public final double component4() {
        return this.lengthMs;
    }

    public final boolean component5() {
        return this.bassSwap;
    }

    public final float component6() {
        return this.bassSwapAt;
    }

    public final boolean component7() {
        return this.fadeThrough;
    }

    public final float component8() {
        return this.handoff;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same reference returns true at once; any object that is not a CoMixParams, null
        // included, is unequal.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CoMixParams)) {
            return false;
        }
        CoMixParams coMixParams = (CoMixParams) obj;
        // Double.compare and Float.compare treat NaN as equal to NaN and 0.0 as different from
        // -0.0, unlike ==, which keeps equals consistent with the boxed hash codes.
        if (Double.compare(this.inPointMs, coMixParams.inPointMs) != 0) {
            return false;
        }
        if (Float.compare(this.rate, coMixParams.rate) != 0) {
            return false;
        }
        if (Float.compare(this.gain, coMixParams.gain) != 0) {
            return false;
        }
        if (Double.compare(this.lengthMs, coMixParams.lengthMs) != 0) {
            return false;
        }
        if (this.bassSwap != coMixParams.bassSwap) {
            return false;
        }
        if (Float.compare(this.bassSwapAt, coMixParams.bassSwapAt) != 0) {
            return false;
        }
        if (this.fadeThrough != coMixParams.fadeThrough) {
            return false;
        }
        return Float.compare(this.handoff, coMixParams.handoff) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in constructor order with multiplier 31, starting from the inPointMs
        // hash times 31, through the HashUtil and HashCombiner helpers. handoff is added last
        // without a further multiply, so every field that equals checks contributes.
        int iCombineHashFloat = HashUtil.combineHashFloat(HashUtil.combineHashFloat(Double.hashCode(this.inPointMs) * 31, 31, this.rate), 31, this.gain);
        return Float.hashCode(this.handoff) + HashCombiner.combine(HashUtil.combineHashFloat(HashCombiner.combine(HashUtil.combineDouble(this.lengthMs, iCombineHashFloat, 31), 31, this.bassSwap), 31, this.bassSwapAt), 31, this.fadeThrough);
    }

    @Override
    public final String toString() {
        // The text begins with CoMix rather than the class name and lists every field in
        // constructor order.
        return "CoMix(inPointMs=" + this.inPointMs + ", rate=" + this.rate + ", gain=" + this.gain + ", lengthMs=" + this.lengthMs + ", bassSwap=" + this.bassSwap + ", bassSwapAt=" + this.bassSwapAt + ", fadeThrough=" + this.fadeThrough + ", handoff=" + this.handoff + ")";
    }
}
