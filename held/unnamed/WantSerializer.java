/*
 * Serializer for Want values with two elements: a string hash at index 0 and a boolean server at
 * index 1, both sharing one descriptor built at class load. Decoding records which elements
 * appeared in a bit mask that is passed to Want. Encoding leaves out server when it is false,
 * unless the encoder asks for defaults.
 */
package unnamed;

public final class WantSerializer implements GeneratedValueSerializer {
    public static final WantSerializer INSTANCE = new WantSerializer();
    private static final ValueDescriptor descriptor;

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        ValueDescriptor descriptor = WantSerializer.descriptor;
        StructureDecoder input = decoder.beginStructure(descriptor);
        boolean reading = true;
        int seen = 0;
        boolean server = false;
        String hash = null;
        while (reading) {
            int index = input.decodeElementIndex(descriptor);
            if (index == -1) {
                reading = false;
            } else if (index == 0) {
                hash = input.decodeStringElement(descriptor, 0);
                // Bit 0 marks hash as read and bit 1 marks server; for example, input that holds
                // only hash gives seen 1 and server false.
                seen |= 1;
            } else if (index == 1) {
                server = input.decodeBooleanElement(descriptor, 1);
                seen |= 2;
            } else {
                // An index other than 0 or 1 is reported through SerializationErrors.unknownField,
                // and then the method returns null.
                SerializationErrors.unknownField(index);
                return null;
            }
        }
        input.endStructure(descriptor);
        return new Want(hash, seen, server);
    }

    @Override
    public final ValueSerializer[] childSerializers() {
        // The order matches the element indices: the string serializer is for index 0 and the
        // boolean serializer for index 1.
        return new ValueSerializer[]{StringValueSerializer.INSTANCE, BooleanValueSerializer.INSTANCE};
    }

    @Override
    public final ValueDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(StructureEncoder encoder, Object value) {
        Want obj = (Want) value;
        ValueDescriptor serialDesc = WantSerializer.descriptor;
        StructureEncoder output = encoder.beginStructure(serialDesc);
        String hash = obj.hash;
        boolean server = obj.server;
        output.encodeStringElement(serialDesc, 0, hash);
        if (output.shouldEncodeDefaults(serialDesc) || server) {
            output.encodeBooleanElement(serialDesc, 1, server);
        }

        output.endStructure(serialDesc);
    }

    static {
        // INSTANCE is set by its field initializer, which comes before this block in source order,
        // so the descriptor receives a non-null serializer.
        GeneratedDescriptor generated = new GeneratedDescriptor("want", INSTANCE, 2);
        generated.addElement("hash", false);
        generated.addElement("server", true);
        descriptor = generated;
    }
}
