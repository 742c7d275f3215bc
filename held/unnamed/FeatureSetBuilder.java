/*
 * Collects integer feature ids into a FeatureSet through a SparseBoolBuilder, starting either
 * empty or from an existing set's bits. It also exposes two fixed Emitter sets that are built once
 * at class load.
 */
package unnamed;

import android.util.SparseBooleanArray;

public final class FeatureSetBuilder
{
    public static final Emitter ESSENTIAL;
    public static final Emitter EXTENDED;
    public final SparseBoolBuilder builder;

    static {
        // ESSENTIAL and EXTENDED get disjoint key sets that together cover every id from 1 to 35:
        // ESSENTIAL holds 8 ids and EXTENDED holds 27.
        final SparseBooleanArray astr = new SparseBooleanArray();
        for (final int i : new int[] { 16, 17, 18, 21, 22, 23, 28, 30 }) {
            Preconditions2.checkState(!false);
            astr.append(i, true);
        }
        Preconditions2.checkState(!false);
        ESSENTIAL = new Emitter(astr);
        final SparseBooleanArray frac = new SparseBooleanArray();
        // These keys are listed out of order; SparseBooleanArray.append falls back to a sorted
        // insert whenever a key is not above the last one, so the array still ends up sorted.
        for (final int j : new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 19, 31, 20, 24, 25, 33, 26, 34, 35, 27, 29, 32 }) {
            Preconditions2.checkState(!false);
            frac.append(j, true);
        }
        Preconditions2.checkState(!false);
        EXTENDED = new Emitter(frac);
    }

    public final void add(final int n) {
        builder.add(n);
    }

    public final void addIf(final int n, final boolean b) {
        if (b) {
            builder.add(n);
        }
    }

    public final FeatureSet build() {
        return new FeatureSet(builder.build());
    }

    public final void removeIf(final int n, final boolean b) {
        if (b) {
            SparseBoolBuilder builder = this.builder;
            // Removal requires that the builder has not been built yet, and this is checked before
            // the id is deleted from its flags.
            Preconditions2.checkState(!builder.built);
            ((SparseBooleanArray) builder.flags).delete(n);
        }
    }

    public FeatureSetBuilder(final FeatureSet featureSet) {
        this.builder = new SparseBoolBuilder((byte) 0);
        builder.addAll(featureSet.bits);
    }

    public FeatureSetBuilder() {
        this.builder = new SparseBoolBuilder((byte) 0);
    }
}
