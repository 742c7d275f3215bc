package unnamed;

/**
 * Type decoder whose inclusion mode is always EXTERNAL_PROPERTY.
 */
public final class ExternalTypeSerializer extends ArrayTypeDecoder {
    @Override // unnamed.ArrayTypeDecoder
    public final InclusionMode getInclusion() {
        return InclusionMode.EXTERNAL_PROPERTY;
    }

    public ExternalTypeSerializer(ArrayTypeDecoder base, PropertyInfo prop, byte b) {
        super(base, prop, b);
    }

    public ExternalTypeSerializer(BaseTypeDescriptor baseType, TypeIdMapper idMapper, String str, boolean z, BaseTypeDescriptor defaultType, byte b) {
        super(baseType, idMapper, str, z, defaultType, b);
    }

    /**
     * Returns this when already bound to the same property, so a copy is made only when the
     * property differs.
     */
    @Override // unnamed.ArrayTypeDecoder, unnamed.TypeDecoder
    public final TypeDecoder withProperty(PropertyInfo prop) {
        return this.property == prop ? this : new ExternalTypeSerializer(this, prop, (byte) 0);
    }
}
