/*
 * Serializer for ReceiptData with two string elements: "delivered" at index 0 and "read" at index
 * 1. Their descriptor is built once in the static initializer. Writing emits each element when it
 * is non-null or when the encoder's w check returns true. Reading loops over element indices until
 * it gets -1, keeping each value and a bit mask of which elements appeared, then builds
 * ReceiptData from the mask and both strings.
 */
package unnamed;

public final class ReceiptSerializer implements j42 {
    public static final ReceiptSerializer instance = new ReceiptSerializer();
    private static final yb5 descriptor;

    static {
        // The 2 is the element count, and it must match the two j calls below.
        zi4 builder = new zi4("receipt", instance, 2);
        builder.j("delivered", true);
        builder.j("read", true);
        descriptor = builder;
    }

    @Override
    public yb5 d() {
        return descriptor;
    }

    @Override
    public void a(wq5 encoder, Object value) {
        ReceiptData receiptData = (ReceiptData) value;
        String str = receiptData.read;
        String str2 = receiptData.delivered;
        yb5 serialDescriptor = descriptor;
        wq5 beginStructure = encoder.a(serialDescriptor);
        if (beginStructure.w(serialDescriptor) || str2 != null) {
            beginStructure.p(serialDescriptor, 0, hr5.a, str2);
        }
        if (beginStructure.w(serialDescriptor) || str != null) {
            beginStructure.p(serialDescriptor, 1, hr5.a, str);
        }
        beginStructure.v(serialDescriptor);
    }

    @Override
    public Object b(c51 decoder) {
        yb5 serialDescriptor = descriptor;
        du0 beginStructure = decoder.s(serialDescriptor);
        boolean z = true;
        String str = null;
        String str2 = null;
        int i = 0;
        while (z) {
            // A -1 index ends the loop; an element that never appears leaves its string null and
            // its mask bit clear.
            int decodeElementIndex = beginStructure.f(serialDescriptor);
            if (decodeElementIndex == -1) {
                z = false;
            } else if (decodeElementIndex == 0) {
                str = (String) beginStructure.w(serialDescriptor, 0, hr5.a, str);
                // Index 0 sets bit 1 and index 1 sets bit 2, so input with only "read" gives mask
                // 2 and input with both gives 3.
                i |= 1;
            } else if (decodeElementIndex == 1) {
                str2 = (String) beginStructure.w(serialDescriptor, 1, hr5.a, str2);
                i |= 2;
            } else {
                // An unknown index is handed to fl3.d, and if that call returns, decoding yields
                // null.
                fl3.d(decodeElementIndex);
                return null;
            }
        }
        beginStructure.m(serialDescriptor);
        // Here str holds the delivered value and str2 the read value, in the same index order the
        // encoder writes.
        return new ReceiptData(i, str, str2);
    }

    @Override
    public ds2[] c() {
        hr5 stringSerializer = hr5.a;
        // One child serializer per element, in index order, each wrapping the string serializer
        // through e10.a.
        return new ds2[]{e10.a(stringSerializer), e10.a(stringSerializer)};
    }
}
