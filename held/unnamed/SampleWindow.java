/*
 * Keeps a weight-bounded window of float samples and returns the value where cumulative weight
 * reaches half the total. addSample sorts the list with ascendingOrder, appends a Sample stamped
 * with a rising sequence number, and trims from the front until the total weight is at most 2000.
 * percentile re-sorts with descendingOrder before walking the weights. Up to five removed Samples
 * wait in buffer for reuse.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public final class SampleWindow {
    public final Serializable buffer;
    public final Object samples;
    /**
     * The value is -1 while unsorted, 1 after addSample's sort and 0 after percentile's, so
     * alternating calls re-sort every time.
     */
    public int sortState;
    public int sequence;
    public int totalWeight;
    public int poolSize;
    public static final MultiComparator ascendingOrder = new MultiComparator((byte)11);
    public static final MultiComparator descendingOrder = new MultiComparator((byte)12);

    public SampleWindow() {
        this.buffer = new Sample[5];
        this.samples = new ArrayList<>();
        this.sortState = -1;
    }

    public void addSample(final float value, final int weight) {
        final Sample[] buffer = (Sample[]) this.buffer;
        final ArrayList list = (ArrayList)this.samples;
        if (this.sortState != 1) {
            Collections.sort(list, SampleWindow.ascendingOrder);
            this.sortState = 1;
        }
        Sample sample;
        if (this.poolSize > 0) {
            // Reuse pops the most recently pooled sample; a new one is allocated only when the
            // pool is empty.
            sample = buffer[--this.poolSize];
        }
        else {
            sample = new Sample();
        }
        sample.index = this.sequence++;
        sample.weight = weight;
        sample.value = value;
        list.add(sample);
        this.totalWeight += weight;
        // Trim the oldest samples until the total weight fits the window again.
        while (true) {
            final int totalWeight = this.totalWeight;
            if (totalWeight <= 2000) {
                break;
            }
            // For example, a total of 2200 gives an excess of 200. A front weight of 150 is
            // removed, leaving 2050, and a next weight of 500 is cut to 450, bringing the total to
            // exactly 2000.
            int excess = totalWeight - 2000;
            final Sample oldest = (Sample) list.get(0);
            final int oldestWeight = oldest.weight;
            if (oldestWeight <= excess) {
                this.totalWeight -= oldestWeight;
                list.remove(0);
                final int poolSize = this.poolSize;
                // The pool holds at most five; a removed sample beyond that is dropped rather than
                // pooled.
                if (poolSize >= 5) {
                    continue;
                }
                this.poolSize = poolSize + 1;
                buffer[poolSize] = oldest;
            }
            else {
                oldest.weight = oldestWeight - excess;
                this.totalWeight -= excess;
            }
        }
    }

    public int getPoolSize() {
        return this.poolSize;
    }

    public float percentile() {
        final ArrayList list = (ArrayList)this.samples;
        final int sortState = this.sortState;
        if (sortState != 0) {
            Collections.sort(list, SampleWindow.descendingOrder);
            this.sortState = 0;
        }
        final float half = 0.5f * this.totalWeight;
        int cumulative = 0;
        for (int i = 0; i < list.size(); ++i) {
            final Sample sample = (Sample) list.get(i);
            cumulative += sample.weight;
            if (cumulative >= half) {
                return sample.value;
            }
        }
        // An empty list yields NaN; the last sample is returned only when the list's weights sum
        // to less than half of totalWeight.
        if (list.isEmpty()) {
            return Float.NaN;
        }
        return ((Sample) list.get(list.size() - 1)).value;
    }

    public SampleWindow(final int sortState, final Payload payload, final int sequence, final int totalWeight, final int poolSize, final String buffer) {
        this.sortState = sortState;
        this.samples = payload;
        this.sequence = sequence;
        this.totalWeight = totalWeight;
        this.poolSize = poolSize;
        this.buffer = buffer;
    }
}
