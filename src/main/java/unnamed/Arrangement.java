package unnamed;

import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

/**
 * Defines how child items are placed along an axis.
 */
public interface Arrangement {

    /**
     * Returns the spacing between items on the axis.
     *
     * @return The spacing between items; zero unless overridden.
     */
    default float getSpacing() {
        // Implementations that space items must override this, or callers reading the spacing will
        // see zero.
        return 0f;
    }

    /**
     * Arranges the items within a given size.
     *
     * @param density       The display density.
     * @param totalSize     The total available size for the container.
     * @param sizes         An array of sizes for each item to be arranged.
     * @param layoutDirection The direction of the layout.
     * @param outPositions  An array to store the resulting positions of each item.
     */
    void arrange(
            Density density,
            int totalSize,
            int[] sizes,
            LayoutDirection layoutDirection,
            int[] outPositions);

}
