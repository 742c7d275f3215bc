package unnamed;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** MediaUtils.shuffleWithSeed, moved out of the held MediaUtils so the game rules build without it. */
public final class SeededShuffle {
  // Deterministic Fisher-Yates shuffle driven by a SplitMix64-style generator seeded from the given value.
  public static final List shuffleWithSeed(List items, long seed) {
    items.getClass();

    List list = CollectionsKt.toMutableList(items);

    // The same seed and list size always give the same permutation. The input list is copied,
    // never reordered.
    long state = seed ^ 0x5deece66dL;

    for (int index = list.size() - 1;
        index >= 0;
        --index) {
      state += -7046029254386353131L;

      long mixed = (state >>> 30 ^ state) * -4658895280553007687L;
      mixed = (mixed ^ mixed >>> 27) * -7723592293110705685L;
      // The >>> 1 clears the sign bit before %, so swapIndex always lies in 0..index. At index 0
      // the element swaps with itself.
      int swapIndex = (int) (((mixed ^ mixed >>> 31) >>> 1) % (index + 1));

      Object value = list.get(index);
      list.set(index, list.get(swapIndex));
      list.set(swapIndex, value);
    }

    return list;
  }
}
