/*
 * Serializes a Jackson polymorphic type id as an existing property of the value, so
 * getTypeInclusion reports EXISTING_PROPERTY. Three methods (forProperty, withSource and
 * withBinding) share one body. Each returns this instance when given the same property object, and
 * otherwise returns a new instance with the same id resolver and type property name.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.jsontype.impl.AsPropertyTypeSerializer;

public final class ExistingPropertyAccess extends AsPropertyTypeSerializer {
    @Override
    public final AsPropertyTypeSerializer forProperty(BeanProperty identity) {
        // The test is reference equality, so an equal but distinct BeanProperty still produces a
        // new instance.
        return this._property == identity ? this : new ExistingPropertyAccess(this._idResolver, identity, this._typePropertyName);
    }

    @Override
    public final JsonTypeInfo.As getTypeInclusion() {
        return JsonTypeInfo.As.EXISTING_PROPERTY;
    }

    public final TypeSerializer withSource(BeanProperty identity) {
        return this._property == identity ? this : new ExistingPropertyAccess(this._idResolver, identity, this._typePropertyName);
    }

    public final AsPropertyTypeSerializer withBinding(BeanProperty identity) {
        return this._property == identity ? this : new ExistingPropertyAccess(this._idResolver, identity, this._typePropertyName);
    }

    public ExistingPropertyAccess(TypeIdResolver accessor, BeanProperty identity, String name) {
        super(accessor, identity, name);
    }
}
