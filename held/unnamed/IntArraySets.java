/*
 * A static accessor that returns the set from v7.D(), typed as a set of int arrays.
 */
package unnamed;

import java.util.Set;

public abstract class IntArraySets {
    public static Set<int[]> emptyIntArraySet() {
        return v7.D();
    }
}
