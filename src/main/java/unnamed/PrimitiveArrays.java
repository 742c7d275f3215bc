/*
 * Boxes each primitive array type into an array of its wrapper type, one element at a time. Each
 * method keeps length and order. TAG holds a logging tag built from "Data" by the work library's
 * tagWithPrefix.
 */
package unnamed;

import androidx.work.Logger;

public abstract class PrimitiveArrays {
    public static final String TAG;

    static {
        TAG = Logger.tagWithPrefix("Data");
    }

    /**
     * An empty array gives an empty result; a null array throws NullPointerException when its
     * length is read.
     */
    public static final Boolean[] boxBooleans(boolean[] toTypedArray) {
        int length = toTypedArray.length;
        Boolean[] boolArr = new Boolean[length];

        for (int i = 0; i < length; i = i + 1) {
            // Boolean.valueOf returns the shared TRUE or FALSE instance, so no new object is made
            // per element.
            boolArr[i] = Boolean.valueOf(toTypedArray[i]);
        }
        return boolArr;
    }

    public static final Byte[] boxBytes(byte[] toTypedArray) {
        int length = toTypedArray.length;
        Byte[] objArr = new Byte[length];

        for (int i = 0; i < length; i = i + 1) {
            objArr[i] = Byte.valueOf(toTypedArray[i]);
        }
        return objArr;
    }

    public static final Double[] boxDoubles(double[] toTypedArray) {
        int length = toTypedArray.length;
        Double[] dArr = new Double[length];

        for (int i = 0; i < length; i = i + 1) {
            // Each slot holds the value at the same index, so NaN and signed zeros keep their
            // bits.
            dArr[i] = Double.valueOf(toTypedArray[i]);
        }
        return dArr;
    }

    public static final Float[] boxFloats(float[] toTypedArray) {
        int length = toTypedArray.length;
        Float[] fArr = new Float[length];

        for (int i = 0; i < length; i = i + 1) {
            fArr[i] = Float.valueOf(toTypedArray[i]);
        }
        return fArr;
    }

    public static final Integer[] boxInts(int[] toTypedArray) {
        int length = toTypedArray.length;
        Integer[] numArr = new Integer[length];

        for (int i = 0; i < length; i = i + 1) {
            // Integer.valueOf reuses cached boxes for -128 to 127, so equal small values share one
            // object while larger ones may be distinct objects.
            numArr[i] = Integer.valueOf(toTypedArray[i]);
        }
        return numArr;
    }

    public static final Long[] boxLongs(long[] toTypedArray) {
        int length = toTypedArray.length;
        Long[] jArr = new Long[length];

        for (int i = 0; i < length; i = i + 1) {
            jArr[i] = Long.valueOf(toTypedArray[i]);
        }
        return jArr;
    }

    /**
     * Returns the tag fixed when the class loaded; every call gives the same string.
     */
    public static final String getTag() {
        return TAG;
    }
}
