/*
 * Splits a byte array into chunks of chunkSize bytes, one Bundle per chunk under the key "bytes",
 * and wraps the list in a BundleListBinder so it can be passed in pieces. fromBundle reverses
 * this: it fetches the list from the binder stored under BundleKeys.BYTES_BINDER and joins the
 * chunks in order.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;

import java.util.Arrays;

public final class BundleableByteArray {
    public static final int chunkSize;
    public final BundleListBinder bundleList;

    static {
        chunkSize = BinderLimits.maxChunkSize;
    }

    public BundleableByteArray(byte[] bytes) {
        FrozenListBuilder builder = FrozenList.builder();
        int length = bytes.length;
        int size = chunkSize;
        int chunkCount = Tags.ceilDivide(length, size);
        int index = 0;
        while (index < chunkCount) {
            Bundle bundle = new Bundle();
            int offset = index * size;
            // Math.min trims the final chunk: with a chunk size of 100 and 250 bytes, the third
            // chunk copies offsets 200 to 250.
            bundle.putByteArray("bytes", Arrays.copyOfRange(bytes, offset, Math.min(offset + size, bytes.length)));
            builder.add(bundle);
            index++;
        }
        this.bundleList = new BundleListBinder(builder.build());
    }

    public static byte[] fromBundle(Bundle bundle) {
        FrozenList list;
        IBinder binder = bundle.getBinder(BundleKeys.BYTES_BINDER);
        if (binder == null) {
            return null;
        }
        try {
            list = BundleListBinder.getList(binder);
        } catch (RuntimeException e) {
            Log2.warn("BundleableByteArray", "Failed to read byte array from bundle list retriever", e);
            return null;
        }
        if (list.isEmpty()) {
            return Tags.EMPTY;
        }
        int i = 0;
        // The last chunk is read first because its length sizes the result: two full chunks of 100
        // plus a 50-byte tail give 250 bytes.
        byte[] byteArray = ((Bundle) DatabaseUtil.getLast(list)).getByteArray("bytes");
        if (byteArray == null) {
            return null;
        }
        // Every chunk but the last one has exactly chunkSize bytes.
        int size = list.size() - 1;
        int chunk = chunkSize;
        byte[] result = new byte[(chunk * size) + byteArray.length];
        System.arraycopy(byteArray, 0, result, size * chunk, byteArray.length);
        while (i < size) {
            byte[] chunkBytes = ((Bundle) list.get(i)).getByteArray("bytes");
            // A missing or wrong-length earlier chunk makes the whole read return null rather than
            // a partial array.
            if (chunkBytes == null || chunkBytes.length != chunk) {
                return null;
            }
            System.arraycopy(chunkBytes, 0, result, i * chunk, chunk);
            i++;
        }
        return result;
    }
}
