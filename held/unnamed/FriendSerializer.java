/*
 * Converts friend records to and from a structured encoding, using a five-element descriptor built
 * once in the static block. Decoding reads elements by index until -1 and marks each element it
 * sees in a bit mask, which goes to the ActionCallbacks constructor along with the values.
 * Encoding always writes the first four elements and writes lastConnectedAt only when it is
 * nonzero or w(descriptor) returns true.
 */
package unnamed;

/**
 * Serializer for the serial name com.garmetix.core.co.friends.Friend; it decodes into and encodes from
 * ActionCallbacks.
 */
public final class FriendSerializer implements j42 {

    public static final FriendSerializer INSTANCE = new FriendSerializer();
    private static final yb5 descriptor;

    static {
        zi4 pluginGeneratedSerialDescriptor = new zi4("com.garmetix.core.co.friends.Friend", INSTANCE, 5);
        pluginGeneratedSerialDescriptor.j("id", false);
        pluginGeneratedSerialDescriptor.j("name", false);
        pluginGeneratedSerialDescriptor.j("pairSecret", false);
        pluginGeneratedSerialDescriptor.j("pairedAt", false);
        // Only this element is flagged true, which matches the encoder, since the encoder may
        // leave this element out.
        pluginGeneratedSerialDescriptor.j("lastConnectedAt", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final yb5 d() {
        return descriptor;
    }

    @Override
    public final ds2[] c() {
        hr5 stringSerializer = hr5.a;
        f93 longSerializer = f93.a;
        // The order must match the element indices: three strings for 0 to 2, then two longs for 3
        // and 4.
        return new ds2[]{stringSerializer, stringSerializer, stringSerializer, longSerializer, longSerializer};
    }

    @Override
    public final Object b(c51 decoder) {
        yb5 descriptor = FriendSerializer.descriptor;
        du0 structure = decoder.s(descriptor);
        // Bit i is set when element i is read: all five give 31, while input without
        // lastConnectedAt gives 15 and leaves that field at 0.
        int mask = 0;
        long lastConnectedAt = 0;
        String name = null;
        String id = null;
        String pairSecret = null;
        long pairedAt = 0;
        boolean more = true;
        while (more) {
            int index = structure.f(descriptor);
            if (index == -1) {
                more = false;
            } else if (index != 0) {
                if (index != 1) {
                    if (index != 2) {
                        if (index != 3) {
                            if (index != 4) {
                                // Any index above 4 goes to the error helper.
                                ErrorThrowers.throwUnknownField(index);
                                return null;
                            }
                            lastConnectedAt = structure.C(descriptor, 4);
                            mask |= 16;
                        } else {
                            pairedAt = structure.C(descriptor, 3);
                            mask |= 8;
                        }
                    } else {
                        pairSecret = structure.j(descriptor, 2);
                        mask |= 4;
                    }
                } else {
                    name = structure.j(descriptor, 1);
                    mask |= 2;
                }
            } else {
                id = structure.j(descriptor, 0);
                mask |= 1;
            }
        }
        // Closes the structure only after the loop has seen -1.
        structure.m(descriptor);
        return new ActionCallbacks(mask, id, name, pairSecret, pairedAt, lastConnectedAt);
    }

    @Override
    public final void a(wq5 encoder, Object obj) {
        ActionCallbacks value = (ActionCallbacks) obj;
        yb5 descriptor = FriendSerializer.descriptor;
        wq5 structure = encoder.a(descriptor);
        String id = value.id;
        boolean shouldEncode = true;
        structure.u(descriptor, 0, id);
        structure.u(descriptor, 1, value.name);
        structure.u(descriptor, 2, value.pairSecret);
        structure.n(descriptor, 3, value.pairedAt);
        // A zero lastConnectedAt is skipped unless w(descriptor) returns true; a decoder then
        // finds bit 16 unset and keeps 0.
        if (structure.w(descriptor) || 0 != value.lastConnectedAt) {
        } else {
            shouldEncode = false;
        }
        if (shouldEncode) {
            structure.n(descriptor, 4, value.lastConnectedAt);
        }
        structure.v(descriptor);
    }
}
