/*
 * Tracks the object id of one value during Jackson serialization and how far it has been written.
 * writeObjectId writes the id the first time and sets idWritten. writeObjectIdIfPresent writes
 * only a reference, and only once the id has been written or when the serializer's settings ask
 * for ids only. Both use the generator's native object-id support when it has any. Otherwise they
 * fall back to the property name and serializer held by Jackson's ObjectIdWriter. So the id must
 * be set in objectId before either call.
 */
package unnamed;

import com.fasterxml.jackson.annotation.ObjectIdGenerator;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.SerializableString;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import java.io.IOException;

public final class ObjectIdWriter
{
    public final ObjectIdGenerator<?> idSerializer;
    /**
     * Set by writeObjectId so that later encounters of the same value produce a reference instead
     * of the full object.
     */
    public boolean idWritten;
    /**
     * Stays null until the id is generated; writeObjectIdIfPresent does nothing while it is null.
     */
    public Object objectId;
    
    public ObjectIdWriter(final ObjectIdGenerator<?> valueType) {
        this.idWritten = false;
        this.idSerializer = valueType;
    }

    public final void writeObjectId(final JsonGenerator g, final SerializerProvider provider, final com.fasterxml.jackson.databind.ser.impl.ObjectIdWriter scopedResource) throws IOException {
        // Set before any write, so even the branch below that writes nothing counts as written.
        this.idWritten = true;
        if (g.canWriteObjectId()) {
            final Object objectId = this.objectId;
            // A native id is written as the string form of the value, or as null when no id has
            // been stored.
            g.writeObjectId((objectId == null) ? null : String.valueOf(objectId));
            return;
        }
        final SerializableString resourceKey = scopedResource.propertyName;
        // Without a property name the id is not written, but idWritten is already true.
        if (resourceKey != null) {
            g.writeFieldName(resourceKey);
            final Object fieldName = this.objectId;
            final JsonSerializer<Object> fieldSerializer = scopedResource.serializer;
            fieldSerializer.serialize(fieldName, g, provider);
        }
    }

    public final boolean writeObjectIdIfPresent(final JsonGenerator g, final SerializerProvider provider, final com.fasterxml.jackson.databind.ser.impl.ObjectIdWriter serializer) {
        try {
            // Example: on first sight, with idWritten false and alwaysAsId false, this returns
            // false so the caller serializes the full object. After writeObjectId, the same value
            // returns true and only the reference is emitted.
            if (this.objectId != null && (this.idWritten || serializer.alwaysAsId)) {
                if (g.canWriteObjectId()) {
                    final Object objectId = this.objectId;
                    g.writeObjectRef(String.valueOf(objectId));
                    return true;
                }
                final Object fieldName = this.objectId;
                final JsonSerializer<Object> fieldSerializer = serializer.serializer;
                fieldSerializer.serialize(fieldName, g, provider);
                return true;
            }
            return false;
        } catch (Throwable undeclared) {
            // Lets IOException from the generator escape this undeclared method unchanged.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is erased, the cast does nothing and the original throwable is thrown as is.
        // The return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
