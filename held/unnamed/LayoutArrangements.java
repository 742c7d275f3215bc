/*
 * Holds shared arrangement and alignment instances, plus three routines that place children along
 * one axis. Each routine sums the child sizes and splits the leftover space (totalSize minus that
 * sum) into gaps. It then writes each child's start offset, rounded to an int, at that child's own
 * index. With reverse set, the walk starts from the last child, so the last child lands nearest
 * offset zero. A negative leftover makes the gaps negative, so children overlap.
 */
package unnamed;

import kotlin.collections.ArraysKt;

// Arrangement singletons and the placement math behind them; each method writes child offsets into outPositions
public abstract class LayoutArrangements {
    public static void arrangeCentered(int totalSize, int[] sizes, int[] outPositions, boolean reverse) {
        int consumed = 0;
        int count = sizes.length;

        for (int index = 0; index < count; ++index) {
            consumed += sizes[index];
        }

        // Half the leftover goes before the first placed child. For example, totalSize 100 and
        // sizes {20, 30} give a start of 25 and offsets 25 and 45.
        float position = (float) (totalSize - consumed) / 2.0F;
        int size;
        int index;
        int outIndex;
        if (!reverse) {
            outIndex = 0;
            count = sizes.length;
            index = 0;

            while (index < count) {
                size = sizes[index];
                outPositions[outIndex] = Math.round(position);
                position += (float) size;
                ++index;
                ++outIndex;
            }
        } else {
            // The last child is placed first, but each offset is still written at the child's own
            // index, so outPositions keeps the order of sizes.
            for (index = sizes.length - 1; 0 <= index; --index) {
                size = sizes[index];
                outPositions[index] = Math.round(position);
                position += (float) size;
            }
        }
    }

    public static void arrangeSpaceBetween(int totalSize, int[] sizes, int[] outPositions, boolean reverse) {
        // An empty sizes array writes nothing.
        if (sizes.length != 0) {
            int consumed = 0;
            int count = sizes.length;

            for (int index = 0; index < count; ++index) {
                consumed += sizes[index];
            }

            // The leftover is split over lastIndex gaps, with at least one gap. For example,
            // totalSize 100 and sizes {20, 30} give a gap of 50 and offsets 0 and 70. A single
            // child gets the whole leftover as its gap.
            float gap = (float) (totalSize - consumed) / (float) Math.max(ArraysKt.getLastIndex(sizes), 1);
            float position;
            // A single reversed child is pushed to the far end
            if (reverse && sizes.length == 1) {
                position = gap;
            } else {
                position = 0.0F;
            }

            int size;
            int outIndex;
            int index;
            if (!reverse) {
                outIndex = 0;
                count = sizes.length;
                index = 0;

                while (index < count) {
                    size = sizes[index];
                    outPositions[outIndex] = Math.round(position);
                    position += size + gap;
                    ++index;
                    ++outIndex;
                }
            } else {
                for (index = sizes.length - 1; 0 <= index; --index) {
                    size = sizes[index];
                    outPositions[index] = Math.round(position);
                    position += size + gap;
                }
            }
        }
    }

    public static void arrangeSpaceEvenly(int totalSize, int[] sizes, int[] outPositions, boolean reverse) {
        int count = sizes.length;
        int consumed = 0;

        int index;
        for (index = 0; index < count; ++index) {
            consumed += sizes[index];
        }

        // There are sizes.length + 1 gaps, including one at each end. For example, totalSize 100
        // and sizes {20, 30} give a gap of 50/3 ≈ 16.67, and the offsets round to 17 and 53.
        float gap = (float) (totalSize - consumed) / (float) (sizes.length + 1);
        float position;
        int outIndex;
        int size;
        if (!reverse) {
            position = gap;
            outIndex = 0;
            count = sizes.length;
            index = 0;

            while (index < count) {
                size = sizes[index];
                outPositions[outIndex] = Math.round(position);
                position += size + gap;
                ++index;
                ++outIndex;
            }
        } else {
            position = gap;

            for (index = sizes.length - 1; -1 < index; --index) {
                size = sizes[index];
                outPositions[index] = Math.round(position);
                position += size + gap;
            }
        }
    }

    /**
     * START_SPACER and END_SPACER differ only in the byte passed to SpacerArrangement.
     */
    public static final SpacerArrangement START_SPACER;
    public static final SpacerArrangement END_SPACER;
    public static final DefaultArrangement DEFAULT_ARRANGEMENT;
    public static final Arrangement2 EXPAND_HORIZONTAL = new Arrangement2((byte) 15);
    public static final Arrangement2 WRAP_HORIZONTAL = new Arrangement2((byte) 16);
    public static final Alignment3 CENTER_VERTICAL = new Alignment3((byte) 15);

    static {
        START_SPACER = new SpacerArrangement((byte) 1);
        END_SPACER = new SpacerArrangement((byte) 0);
        DEFAULT_ARRANGEMENT = new DefaultArrangement();
    }
}
