/*
 * Converts RelayReceived values to and from a two-element structure for a serialization
 * framework's Encoder and Decoder. One shared descriptor, built in the static block, fixes the
 * structure's name and its element order: seq at index 0 and blob at index 1. serialize,
 * deserialize and childSerializers all rely on that same order.
 */
package unnamed;

public final class RelayReceivedSerializer implements GeneratedSerializer {

    public static final RelayReceivedSerializer INSTANCE = new RelayReceivedSerializer();

    /**
     * Built once in the static initializer from INSTANCE. INSTANCE is declared first, so it
     * already exists when the builder receives it.
     */
    private static final SerialDescriptor descriptor;

    static {
        PluginDescriptorBuilder builder = new PluginDescriptorBuilder("com.garmetix.core.co.net.RelayChannel.Received", INSTANCE, 2);
        builder.addElement("seq", false);
        builder.addElement("blob", false);
        descriptor = builder;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        RelayReceived relayReceived = (RelayReceived) obj;
        SerialDescriptor serialDescriptor = descriptor;
        Encoder compositeEncoder = encoder.beginStructure(serialDescriptor);
        compositeEncoder.encodeLongElement(serialDescriptor, 0, relayReceived.seq);
        compositeEncoder.encodeStringElement(serialDescriptor, 1, relayReceived.blob);
        compositeEncoder.endStructure(serialDescriptor);
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        boolean reading = true;
        CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
        long seq = 0L;
        // Bit value 1 records that seq was read and bit value 2 that blob was read. The mask is
        // passed to the RelayReceived constructor together with the values.
        int seenMask = 0;
        String blob = null;
        while (reading) {
            // An index of -1 ends the structure. Elements may arrive in any order, so each index
            // is matched on its own.
            int elementIndex = compositeDecoder.decodeElementIndex(serialDescriptor);
            if (elementIndex == -1) {
                reading = false;
            } else if (elementIndex == 0) {
                seq = compositeDecoder.decodeLongElement(serialDescriptor, 0);
                seenMask |= 1;
            } else if (elementIndex == 1) {
                blob = compositeDecoder.decodeStringElement(serialDescriptor, 1);
                seenMask |= 2;
            } else {
                ErrorThrowers.throwUnknownField(elementIndex);
                return null;
            }
        }
        compositeDecoder.endStructure(serialDescriptor);
        return new RelayReceived(seq, seenMask, blob);
    }

    @Override
    public final KSerializer[] childSerializers() {
        return new KSerializer[]{LongSerializer.INSTANCE, StringSerializer.INSTANCE};
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
