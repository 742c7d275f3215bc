/*
 * Serializer for EncodedPacketsEvent with a single element, "packets", whose serializer is the
 * first lazy entry of EncodedPacketsEvent.serializers. One shared instance and one descriptor are
 * built when the class loads.
 */
package unnamed;

import java.util.List;

import kotlin.Lazy;

public final class VoicePacketsSerializer implements j42 {
    public static final VoicePacketsSerializer instance = new VoicePacketsSerializer();
    private static final yb5 descriptor;

    static {
        // The descriptor is named "voice" and has one element slot; "packets" is added with the
        // flag false.
        PluginDescriptorBuilder descriptor2 = new PluginDescriptorBuilder("voice", instance, 1);
        descriptor2.addElement("packets", false);
        descriptor = descriptor2;
    }

    @Override
    public final void a(wq5 encoder, Object value) {
        EncodedPacketsEvent self = (EncodedPacketsEvent) value;
        yb5 descriptor2 = descriptor;
        wq5 output = encoder.a(descriptor2);
        // Encoding writes only index 0 and then closes the structure with v.
        output.q(descriptor2, 0, (ds2) EncodedPacketsEvent.serializers[0].getValue(), self.packets);
        output.v(descriptor2);
    }

    @Override
    public final Object b(c51 decoder) {
        yb5 descriptor2 = descriptor;
        du0 decoder2 = decoder.s(descriptor2);
        Lazy[] typeParamsSerializers = EncodedPacketsEvent.serializers;
        boolean parsing = true;
        int seenMask = 0;
        List packets = null;
        while (parsing) {
            // Decoding reads indices from decoder2.f until it returns -1; index 0 reads packets,
            // passing in the previous value, and sets seenMask to 1.
            int action = decoder2.f(descriptor2);
            if (action != -1) {
                if (action == 0) {
                    packets = (List) decoder2.p(descriptor2, 0, (ds2) typeParamsSerializers[0].getValue(), packets);
                    seenMask = 1;
                    continue;
                }
                // Any other index goes to ErrorThrowers.unknownField, and the method returns null.
                ErrorThrowers.unknownField(action);
                return null;
            }
            parsing = false;
        }
        decoder2.m(descriptor2);
        // If packets never appeared, packets is null and seenMask is 0 when they reach the
        // EncodedPacketsEvent constructor.
        return new EncodedPacketsEvent(packets, seenMask);
    }

    @Override
    public final ds2[] c() {
        return new ds2[]{(ds2) EncodedPacketsEvent.serializers[0].getValue()};
    }

    @Override
    public final yb5 d() {
        return descriptor;
    }
}
