package unnamed;

public abstract class KeyIndexSearch {
    // Binary search over the table's keys; when the key is absent, returns its insertion point.
    public static final int indexOfKey(KeyedTable table, int key) {
        // Stored keys are compared against key + 1, not key itself.
        int keyPrime = key + 1;

        int[] keys = table.keys;
        int low = 0;
        int high = table.slots.length - 1;

        while (true) {
            if (low <= high) {
                // Unsigned shift keeps the midpoint non-negative even if low + high overflows.
                int mid = low + high >>> 1;
                int midKey = keys[mid];
                if (midKey < keyPrime) {
                    low = mid + 1;
                } else {
                    if (midKey <= keyPrime) {
                        return mid;
                    }
                    high = mid - 1;
                }
            } else {
                return low;
            }
        }
    }
}
