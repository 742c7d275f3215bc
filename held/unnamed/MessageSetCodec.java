/*
 * Implements MessageCodec for a message whose whole content lives in its unknown-field store.
 * Size, hash, equality and merge with another message all work on that store, and the size is
 * cached in the store after the first count. The extension-schema field is never read; its
 * getClass calls run only as null checks. mergeFrom from a reader, writeTo, makeImmutable and
 * isInitialized each end by throwing instead of returning normally.
 */
package unnamed;

import java.util.Objects;

public final class MessageSetCodec implements MessageCodec {

    public final SchemaHelper unknownFieldSchema;

    public final LiteConfig extensionSchema;

    public final FieldsHelper defaultInstance;

    /**
     * Only liteConfig is null-checked here; the other two helpers are stored as given.
     */
    public MessageSetCodec(SchemaHelper schemaHelper, LiteConfig liteConfig, FieldsHelper fieldsHelper) {
        this.unknownFieldSchema = schemaHelper;
        Objects.requireNonNull(liteConfig);
        this.extensionSchema = liteConfig;
        this.defaultInstance = fieldsHelper;
    }

    /**
     * Static factory that just forwards to the constructor.
     */
    public static MessageSetCodec create(SchemaHelper schemaHelper, LiteConfig liteConfig, FieldsHelper fieldsHelper) {
        return new MessageSetCodec(schemaHelper, liteConfig, fieldsHelper);
    }

    @Override
    public final ProtoMessage getDefaultInstance() {
        FieldsHelper fieldsHelper = this.defaultInstance;
        // When the helper is itself a ProtoMessage, its emptyInstance is the default; no builder
        // is created.
        if (fieldsHelper instanceof ProtoMessage) {
            ProtoMessage message = (ProtoMessage) fieldsHelper;
            return message.emptyInstance();
        }
        ProtoMessage message2 = (ProtoMessage) fieldsHelper;
        return ((ProtoBuilder) message2.invoke(5)).build();
    }

    @Override
    public final int getSerializedSize(ProtoMessage message) {
        int varintSize;
        this.unknownFieldSchema.getClass();
        UnknownFieldStore unknownFieldSet = message.unknownFields;
        // A memoized size of -1 means not yet computed; any other value is returned at once, so
        // the store must not change once its size is cached.
        int memoized = unknownFieldSet.memoizedSize;
        if (memoized != -1) {
            return memoized;
        }
        int size = 0;
        // Each entry is written as a group: type id in field 2, payload in field 3.
        for (int index = 0; index < unknownFieldSet.count; index++) {
            int tag = unknownFieldSet.tags[index];
            // The low three bits of a tag are the wire type, so shifting them off leaves the field
            // number; for tag 26, 26 >>> 3 = 3.
            int fieldNumber = tag >>> 3;
            FieldValue fieldValue = (FieldValue) unknownFieldSet.values[index];
            // Each entry's size is the sum of twice varintSize(1), the tag size of its field
            // number, varintSize(2) and the field-3 size of its value, added up over all count
            // entries.
            int headerSize = (CodedSizes.varintSize(1) * 2) + CodedSizes.tagSize(fieldNumber);
            varintSize = CodedSizes.varintSize(2);
            size += headerSize + varintSize;
            size += CodedSizes.fieldSize(3, fieldValue);
        }
        // Caches the total so later calls take the early return above.
        unknownFieldSet.memoizedSize = size;
        return size;
    }

    @Override
    public final int hashFields(ProtoMessage message) {
        this.unknownFieldSchema.getClass();
        // Hash and equality consider only the unknown-field store, so two messages whose stores
        // are equal compare equal.
        return message.unknownFields.hashCode();
    }

    @Override
    public final boolean equalsFields(ProtoMessage message, ProtoMessage other) {
        this.unknownFieldSchema.getClass();
        return message.unknownFields.equals(other.unknownFields);
    }

    @Override
    public final void mergeFrom(Object message, CodedReader codedReader, ExtensionLookup extensionLookup) {
        this.unknownFieldSchema.getClass();
        SchemaHelper.clear(message);
        this.extensionSchema.getClass();
        message.getClass();
        throw new ClassCastException();
    }

    @Override
    public final void mergeFrom(Object message, Object other) {
        // Merging two messages is handed to Schemas with the unknown-field schema, which keeps
        // this codec consistent with the store-only equality above.
        Schemas.mergeFrom(this.unknownFieldSchema, message, other);
    }

    @Override
    public final void writeTo(Object message, LayerRef layerRef) {
        this.extensionSchema.getClass();
        HashCombiner.throwUnsupported(message);
        throw null;
    }

    @Override
    public final void makeImmutable(Object message) {
        this.unknownFieldSchema.getClass();
        UnknownFieldStore unknownFieldSet = ((ProtoMessage) message).unknownFields;
        // Clears the mutable flag on the store before the extension path is reached.
        if (unknownFieldSet.mutable) {
            unknownFieldSet.mutable = false;
        }
        this.extensionSchema.getClass();
        HashCombiner.throwUnsupported(message);
        throw null;
    }

    @Override
    public final boolean isInitialized(Object message) {
        this.extensionSchema.getClass();
        HashCombiner.throwUnsupported(message);
        throw null;
    }
}
