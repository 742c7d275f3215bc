package unnamed;

/**
 * Mode 0 means array wrapping and any other value means object wrapping, as c() reports.
 */
public class WrapperTypeSerializer extends TypeSerializerBase {
    public final byte mode;

    public WrapperTypeSerializer(f86 resolver, ValueType type, byte b) {
        super(resolver, type);
        this.mode = b;
    }

    @Override
    public TypeSerializer a(ValueType valueType) {
        WrapperTypeSerializer serializer = this;
        // Mode 0 goes through withArrayWrapper. Any other mode returns a mode-1 copy, so every
        // nonzero mode becomes 1.
        switch(serializer.mode) {
            case 0: {
                return this.withArrayWrapper(valueType);
            }
            default: {
                ValueType current = serializer.b;
                // Compares by identity, so an equal but distinct ValueType still gives a new
                // instance.
                if(current == valueType) {
                    return this;
                }
                return new WrapperTypeSerializer(serializer.a, valueType, ((byte)1));
            }
        }
    }

    @Override  // unnamed.TypeSerializer
    public InclusionMode c() {
        switch(this.mode) {
            case 0: {
                return InclusionMode.WRAPPER_ARRAY;
            }
            default: {
                return InclusionMode.WRAPPER_OBJECT;
            }
        }
    }

    public WrapperTypeSerializer withArrayWrapper(ValueType valueType) {
        return this.b == valueType ? this : new WrapperTypeSerializer(this.a, valueType, ((byte)0));
    }
}
