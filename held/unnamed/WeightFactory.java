package unnamed;

import kotlin.ranges.RangesKt;

public final class WeightFactory {
    public static final WeightFactory instance = new WeightFactory();

    public static Modifier3 weight(float weight) {
        // The negated test also rejects NaN, not only zero and negative values.
        if (!(weight > 0.0f)) {
            Checks4.throwIllegalArgument("invalid weight; must be greater than zero");
        }
        // Positive infinity is capped to Float.MAX_VALUE.
        float weight2 = RangesKt.coerceAtMost(weight, Float.MAX_VALUE);
        return new WeightModifier(weight2, true);
    }
}
