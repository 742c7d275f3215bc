/*
 * Writes and reads a HelloMessage as three elements: an int version, then the strings name and
 * app, all against one descriptor built in the static block. Encoding opens a composite, writes
 * elements 0, 1 and 2 in that order, and ends it. Decoding asks for element indexes until it gets
 * -1, sets one mask bit for each element it reads, and builds the message from the values and the
 * mask.
 */
package unnamed;

public final class AppInfoSerializer implements j42 {
    public static final AppInfoSerializer INSTANCE;
    private static final yb5 descriptor;

    static {
        INSTANCE = new AppInfoSerializer();
        zi4 serialDescriptor = new zi4("hello", INSTANCE, 3);
        // Elements are registered in index order, so version is 0, name is 1 and app is 2; the
        // encoder, the decoder branches and c() all depend on these positions.
        serialDescriptor.j("version", false);
        serialDescriptor.j("name", false);
        serialDescriptor.j("app", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final void a(wq5 encoder, Object value) {
        HelloMessage message = (HelloMessage)value;
        yb5 desc = AppInfoSerializer.descriptor;
        wq5 composite = encoder.a(desc);
        composite.l(0, message.version, desc);
        composite.u(desc, 1, message.name);
        composite.u(desc, 2, message.app);
        composite.v(desc);
    }

    @Override
    public final Object b(c51 decoder) {
        yb5 desc = AppInfoSerializer.descriptor;
        du0 composite = decoder.s(desc);

        String name = null;
        String app = null;
        boolean decoding = true;
        // Bit mask of the elements that were read
        int mask = 0;
        int version = 0;
        while(decoding) {
            int index = composite.f(desc);
            if(index == -1) {
                decoding = false;
            }
            else if(index == 0) {
                version = composite.q(desc, 0);
                mask |= 1;
            }
            else if(index == 1) {
                name = composite.j(desc, 1);
                mask |= 2;
            }
            else if(index == 2) {
                app = composite.j(desc, 2);
                mask |= 4;
            }
            else {
                // An index other than -1, 0, 1 or 2 goes to fl3.d, and the method then returns
                // null without ending the composite.
                fl3.d(index);
                return null;
            }
        }

        composite.m(desc);

        // Fields that were never read stay null or 0; reading only version and app, for example,
        // leaves name null and mask 1 | 4 = 5.
        return new HelloMessage(name, mask, version, app);
    }

    @Override
    public final ds2[] c() {
        ds2[] serializers = new ds2[3];
        serializers[0] = ai2.a;
        // Slots 1 and 2 share one serializer, matching the two String elements.
        serializers[2] = serializers[1] = hr5.a;
        return serializers;
    }

    @Override
    public final yb5 d() {
        return AppInfoSerializer.descriptor;
    }
}
