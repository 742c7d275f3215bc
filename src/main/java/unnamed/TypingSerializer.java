/*
 * Reads and writes a TypingState as a structure named typing with one required boolean element,
 * active, at index 0.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class TypingSerializer implements GeneratedSerializer<TypingState> {
    public static final TypingSerializer INSTANCE = new TypingSerializer();
    private static final SerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor builder = new PluginGeneratedSerialDescriptor("typing", INSTANCE, 1);
        builder.addElement("active", false);
        descriptor = builder;
    }

    @Override
    public final void serialize(Encoder encoder, TypingState value) {
        TypingState state = value;
        // A null value throws a NullPointerException before the encoder is touched.
        state.getClass();
        SerialDescriptor descriptor = TypingSerializer.descriptor;
        CompositeEncoder composite = encoder.beginStructure(descriptor);
        composite.encodeBooleanElement(descriptor, 0, state.active);
        composite.endStructure(descriptor);
    }

    @Override
    public final TypingState deserialize(Decoder decoder) {
        SerialDescriptor descriptor = TypingSerializer.descriptor;
        CompositeDecoder composite = decoder.beginStructure(descriptor);
        int running = 1;
        int bits = 0;
        boolean active = false;
        // decodeElementIndex returns -1 once no elements remain; any index other than 0 throws
        // UnknownFieldException.
        while (running != 0) {
            int index = composite.decodeElementIndex(descriptor);
            if (index != -1) {
                if (index == 0) {
                    active = composite.decodeBooleanElement(descriptor, 0);
                    // bits records whether active was read, 1 if present and 0 if not, and it is
                    // passed to the TypingState constructor along with the value.
                    bits = 1;
                    continue;
                }
                throw new UnknownFieldException(index);
            }
            running = 0;
        }
        composite.endStructure(descriptor);
        return new TypingState(bits, active);
    }

    @Override
    public final KSerializer<?>[] childSerializers() {
        // Supplies a single Boolean serializer, matching the one element in the descriptor.
        return new KSerializer[]{BuiltinSerializersKt.serializer(kotlin.jvm.internal.BooleanCompanionObject.INSTANCE)};
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final KSerializer<?>[] typeParametersSerializers() {
        return new KSerializer[0];
    }
}
