/*
 * Jackson type serializer whose mode decides how type ids wrap values: mode 0 reports
 * WRAPPER_ARRAY, and any other mode reports WRAPPER_OBJECT. Binding to a property keeps the
 * resolver and the mode, and returns this when given the same property instance.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.jsontype.impl.TypeSerializerBase;

public class WrapperTypeSerializer extends TypeSerializerBase {
    public final byte mode;

    public WrapperTypeSerializer(TypeIdResolver resolver, BeanProperty type, byte b) {
        super(resolver, type);
        this.mode = b;
    }

    @Override
    public TypeSerializer forProperty(BeanProperty valueType) {
        WrapperTypeSerializer serializer = this;
        switch(serializer.mode) {
            case 0: {
                return this.withArrayWrapper(valueType);
            }
            default: {
                BeanProperty current = serializer._property;
                // This is an identity comparison, so an equal but distinct BeanProperty still gets
                // a new serializer.
                if(current == valueType) {
                    return this;
                }
                // Always mode 1 here, so any other nonzero mode becomes 1 after rebinding; both
                // still report WRAPPER_OBJECT.
                return new WrapperTypeSerializer(serializer._idResolver, valueType, ((byte)1));
            }
        }
    }

    @Override  // unnamed.TypeSerializer
    public JsonTypeInfo.As getTypeInclusion() {
        switch(this.mode) {
            case 0: {
                return JsonTypeInfo.As.WRAPPER_ARRAY;
            }
            default: {
                return JsonTypeInfo.As.WRAPPER_OBJECT;
            }
        }
    }

    public WrapperTypeSerializer withArrayWrapper(BeanProperty valueType) {
        return this._property == valueType ? this : new WrapperTypeSerializer(this._idResolver, valueType, ((byte)0));
    }
}
