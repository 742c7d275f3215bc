/*
 * Jackson type deserializer that keeps the array-style base behaviour but reports
 * external-property inclusion.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.impl.AsArrayTypeDeserializer;

public final class ExternalTypeSerializer extends AsArrayTypeDeserializer {
    @Override // unnamed.ArrayTypeDecoder
    public final JsonTypeInfo.As getTypeInclusion() {
        return JsonTypeInfo.As.EXTERNAL_PROPERTY;
    }

    public ExternalTypeSerializer(AsArrayTypeDeserializer base, BeanProperty prop, byte b) {
        super(base, prop);
    }

    public ExternalTypeSerializer(JavaType baseType, TypeIdResolver idMapper, String str, boolean z, JavaType defaultType, byte b) {
        super(baseType, idMapper, str, z, defaultType);
    }

    @Override // unnamed.ArrayTypeDecoder, unnamed.TypeDecoder
    public final TypeDeserializer forProperty(BeanProperty prop) {
        // Returns this when already bound to the same property object (a reference comparison),
        // and otherwise a new copy bound to prop, so each property gets its own instance.
        return this._property == prop ? this : new ExternalTypeSerializer(this, prop, (byte) 0);
    }
}
