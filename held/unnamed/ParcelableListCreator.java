/*
 * Rebuilds a MutableList from a Parcel. It reads an int count, then that many elements through a
 * reader that gets the class loader and each index. Both createFromParcel forms share readList.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableListCreator implements Parcelable.ClassLoaderCreator {
    public static MutableList readList(Parcel source, ClassLoader classLoader) {
        // With no loader given, it falls back to this class's loader, as the one-argument
        // createFromParcel always does.
        ClassLoader cl = classLoader == null ? ParcelableListCreator.class.getClassLoader() : classLoader;
        int size = source.readInt();
        EntityInsertAction reader = new EntityInsertAction(source, cl, (byte) 17);
        // A count of zero returns a new empty list without using the vector builder. A negative
        // count skips the loop and wraps an empty built vector.
        if (size == 0) {
            return new MutableList();
        }
        VectorBuilder listBuilder = SmallPersistentVector.EMPTY.builder();
        for (int i = 0; i < size; i++) {
            listBuilder.add(reader.invoke(Integer.valueOf(i)));
        }
        return new MutableList(listBuilder.build());
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        return readList(source, null);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MutableList[size];
    }

    @Override
    public final Object createFromParcel(Parcel source, ClassLoader classLoader) {
        return readList(source, classLoader);
    }
}
