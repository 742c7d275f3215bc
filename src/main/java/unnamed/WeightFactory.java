/*
 * Builds a Compose layout weight modifier from a float after checking that the weight is positive.
 */
package unnamed;

import androidx.compose.ui.Modifier;
import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.internal.InlineClassHelperKt;

import kotlin.ranges.RangesKt;

public final class WeightFactory {
    public static final WeightFactory instance = new WeightFactory();

    public static Modifier weight(float weight) {
        // The negated test also rejects NaN, because NaN > 0 is false.
        if (!(weight > 0.0f)) {
            InlineClassHelperKt.throwIllegalArgumentException("invalid weight; must be greater than zero");
        }
        // Positive infinity is clamped to Float.MAX_VALUE.
        float weight2 = RangesKt.coerceAtMost(weight, Float.MAX_VALUE);
        // The second argument, true, is the element's fill flag.
        return new LayoutWeightElement(weight2, true);
    }
}
