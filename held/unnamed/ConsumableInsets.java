/*
 * Wraps a platform WindowInsets kept in the base class's insets field. Consume calls return new
 * wrappers through InsetsCompat.toCompat, and isConsumed forwards directly. The stable insets are
 * turned into an Insets value once and then cached in stableInsets.
 */
package unnamed;

import android.view.WindowInsets;

public class ConsumableInsets extends InsetsBase {
    public Insets stableInsets;

    public ConsumableInsets(InsetsCompat insetsCompat, ConsumableInsets consumableInsets) {
        super(insetsCompat, consumableInsets);
        this.stableInsets = null;
        // A copy takes over the source's cached stable insets, so it skips rebuilding them if the
        // source was already queried.
        this.stableInsets = consumableInsets.stableInsets;
    }

    public ConsumableInsets(InsetsCompat insetsCompat, WindowInsets windowInsets) {
        super(insetsCompat, windowInsets);
        this.stableInsets = null;
    }

    @Override
    public InsetsCompat consumeStableInsets() {
        return InsetsCompat.toCompat(this.insets.consumeStableInsets(), null);
    }

    @Override
    public InsetsCompat consumeSystemWindowInsets() {
        return InsetsCompat.toCompat(this.insets.consumeSystemWindowInsets(), null);
    }

    @Override
    public boolean isConsumed() {
        return this.insets.isConsumed();
    }

    @Override
    public final Insets getStableInsets() {
        if (this.stableInsets == null) {
            // Only the first call builds the value from the four stable sides; later calls return
            // the same object.
            this.stableInsets = Insets.of(this.insets.getStableInsetLeft(), this.insets.getStableInsetTop(), this.insets.getStableInsetRight(), this.insets.getStableInsetBottom());
        }
        return this.stableInsets;
    }
}
