/*
 * Interface for a dispatch that takes a density and two int arrays; spacing defaults to zero.
 */
package unnamed;

import androidx.compose.ui.unit.Density;

public interface NestedScroller {
    void dispatch(int i, Density density, int[] iArr, int[] iArr2);

    default float getSpacing() {
        return 0;
    }
}
