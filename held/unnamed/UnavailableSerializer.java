/*
 * Serializer for a media-unavailable record with two string elements: hash at index 0 and reason
 * at index 1. The descriptor is built once in the static initializer and shared by serialize,
 * deserialize and getDescriptor, and the element indices used in encoding and decoding must match
 * the order in which it was built.
 */
package unnamed;

public final class UnavailableSerializer implements Serializer {
    public static final UnavailableSerializer instance = new UnavailableSerializer();
    private static final SerialDescriptor descriptor;

    static {
        // instance is initialized before this block runs, so the builder receives the non-null
        // singleton.
        PluginDescriptorBuilder pluginDescriptorBuilder = new PluginDescriptorBuilder("unavailable", instance, 2);
        pluginDescriptorBuilder.addElement("hash", false);
        pluginDescriptorBuilder.addElement("reason", false);
        descriptor = pluginDescriptorBuilder;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        MediaUnavailable unavailable = (MediaUnavailable) obj;
        unavailable.getClass();
        SerialDescriptor serialDescriptor = descriptor;
        // Both elements are written in index order inside one structure.
        Encoder structure = encoder.beginStructure(serialDescriptor);
        structure.encodeStringElement(serialDescriptor, 0, unavailable.hash);
        structure.encodeStringElement(serialDescriptor, 1, unavailable.reason);
        structure.endStructure(serialDescriptor);
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder structure = decoder.beginStructure(serialDescriptor);
        String str = null;
        String str2 = null;
        boolean z = true;
        // Bit mask of the elements seen: 1 for hash and 2 for reason. When both arrive, the mask
        // is 3, and it is passed to the constructor with the values.
        int i = 0;
        while (z) {
            int index = structure.decodeElementIndex(serialDescriptor);
            // -1 from decodeElementIndex ends the loop; the two elements may arrive in either
            // order.
            if (index != -1) {
                if (index == 0) {
                    str = structure.decodeStringElement(serialDescriptor, 0);
                    i |= 1;
                } else if (index == 1) {
                    str2 = structure.decodeStringElement(serialDescriptor, 1);
                    i |= 2;
                } else {
                    // Any other index is reported through unknownField, and null is returned if
                    // that call comes back.
                    SerializationErrors.unknownField(index);
                    return null;
                }
            } else {
                z = false;
            }
        }
        structure.endStructure(serialDescriptor);
        // An element that never arrived is passed as null, with its bit clear in the mask.
        return new MediaUnavailable(i, str, str2);
    }

    @Override
    public final KSerializer[] childSerializers() {
        StringSerializer2 stringSerializer2 = StringSerializer2.instance;
        return new KSerializer[]{stringSerializer2, stringSerializer2};
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
