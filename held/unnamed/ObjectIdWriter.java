package unnamed;

/**
 * Tracks one object id and whether it has been written yet, so later occurrences can be written as
 * references.
 */
public final class ObjectIdWriter
{
    public final ValueType idSerializer;
    public boolean idWritten;
    public Object objectId;
    
    public ObjectIdWriter(final ValueType valueType) {
        this.idWritten = false;
        this.idSerializer = valueType;
    }

    public final void writeObjectId(final OutputWriter g, final SerializerProvider provider, final ScopedResource scopedResource) {
        // Set before writing, so the flag is true even when no property name is available and
        // nothing gets written.
        this.idWritten = true;
        if (g.canWriteObjectId()) {
            final Object objectId = this.objectId;
            // A null id is passed as a null reference, not as the string "null".
            g.writeObjectRef((objectId == null) ? null : String.valueOf(objectId));
            return;
        }
        final ResourceKey resourceKey = (ResourceKey)scopedResource.progressState;
        if (resourceKey != null) {
            g.writeFieldName(resourceKey);
            final Object fieldName = this.objectId;
            final ScopeOwner fieldSerializer = (ScopeOwner)scopedResource.currentContext;
            fieldSerializer.serialize(fieldName, g, provider);
        }
    }

    /**
     * Returns true only when a reference was written, which tells the caller to skip the full
     * value.
     */
    public final boolean writeObjectIdIfPresent(final OutputWriter g, final SerializerProvider provider, final ScopedResource serializer) {
        try {
            if (this.objectId != null && (this.idWritten || serializer.attached)) {
                if (g.canWriteObjectId()) {
                    final Object objectId = this.objectId;
                    String.valueOf(objectId);
                    throw new GeneratorException("No native support for writing Object Ids", g);
                }
                final Object fieldName = this.objectId;
                final ScopeOwner fieldSerializer = (ScopeOwner)serializer.currentContext;
                fieldSerializer.serialize(fieldName, g, provider);
                return true;
            }
            return false;
        } catch (Throwable undeclared) {
            // Checked exceptions propagate unchanged instead of being wrapped.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
