/*
 * Computes a fling distance from a velocity and the screen density, using constants that are read
 * or derived once at class load.
 */
package unnamed;

import android.view.ViewConfiguration;
import androidx.compose.ui.unit.Density;

public abstract class FlingPhysics
{
    public static final float scrollFriction;
    public static final double deceleration;
    public static final double exponentMinus;

    public static final float computeFlingDistance(final float n, final Density layoutNodeRef) {
        final double physicalCoefficient = layoutNodeRef.getDensity() * 386.0878f * 160.0f * 0.84f;
        final double scaledVelocity = Math.abs(n) * 0.35f;
        final double base = FlingPhysics.scrollFriction * physicalCoefficient;
        final double log = Math.log(scaledVelocity / base);
        // This is base * (0.35 * |n| / base) raised to deceleration / (deceleration - 1). The sign
        // of n is ignored, and a zero velocity gives log of zero, which is negative infinity, so
        // the result is 0.
        return (float)(Math.exp(FlingPhysics.deceleration / FlingPhysics.exponentMinus * log) * base);
    }

    static {
        scrollFriction = ViewConfiguration.getScrollFriction();
        deceleration = Math.log(0.78) / Math.log(0.9);
        exponentMinus = FlingPhysics.deceleration - 1.0;
    }
}
