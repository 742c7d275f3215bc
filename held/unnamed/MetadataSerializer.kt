package unnamed

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

// Serializer for the Drive file metadata: "name" is required, the other two are optional.
@OptIn(InternalSerializationApi::class)
public object MetadataSerializer : GeneratedSerializer<DriveMetadata> {
    /**
     * The order of the elements fixes indexes 0 to 2, which serialize, deserialize and
     * childSerializers all rely on.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.garmetix.core.backup.DriveClient.Metadata", this, 3)
            .also { builder ->
                builder.addElement("name", false)
                builder.addElement("parents", isOptional = true)
                builder.addElement("appProperties", isOptional = true)
            }

    override fun serialize(encoder: Encoder, value: DriveMetadata) {
        val c = encoder.beginStructure(descriptor)
        val strategies = DriveMetadata.childSerializers
        c.encodeStringElement(descriptor, 0, value.name)
        // parents is written only when it is non-null, unless the format asks for defaults to be
        // encoded.
        if (c.shouldEncodeElementDefault(descriptor, 1) || value.parents != null) {
            c.encodeNullableSerializableElement(descriptor, 1, strategies[1].value as KSerializer<List<String>?>, value.parents)
        }
        // An empty appProperties map is its default, so it is left out unless the format asks for
        // defaults.
        if (c.shouldEncodeElementDefault(descriptor, 2) || value.appProperties != emptyMap<String, String>()) {
            c.encodeSerializableElement(descriptor, 2, strategies[2].value as KSerializer<Map<String, String>>, value.appProperties)
        }
        c.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): DriveMetadata {
        val descriptor1 = descriptor
        val compositeDecoder = decoder.beginStructure(descriptor1)
        val strategies = DriveMetadata.childSerializers
        var name: String? = null
        var parents: List<String>? = null
        var appProperties: Map<String, String>? = null
        // Bits 1, 2 and 4 mark that name, parents and appProperties were read. The mask goes to
        // DriveMetadata along with the values.
        var seen = 0
        var complete = true
        while (complete) {
            val index = compositeDecoder.decodeElementIndex(descriptor1)
            when (index) {
                -1 -> { complete = false }
                0 -> { name = compositeDecoder.decodeStringElement(descriptor1, 0); seen = seen or 1 }
                1 -> {
                    parents = compositeDecoder.decodeNullableSerializableElement(descriptor1, 1, strategies[1].value as KSerializer<List<String>?>, parents)
                    seen = seen or 2
                }
                2 -> {
                    appProperties = compositeDecoder.decodeSerializableElement(descriptor1, 2, strategies[2].value as KSerializer<Map<String, String>>, appProperties)
                    seen = seen or 4
                }
                else -> ErrorThrowers.throwUnknownField(index)
            }
        }
        compositeDecoder.endStructure(descriptor1)
        return DriveMetadata(seen, name, parents, appProperties)
    }

    /**
     * This order must match the descriptor's element indexes.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val strategies = DriveMetadata.childSerializers
        return arrayOf(
            String.serializer(),
            (strategies[1].value as KSerializer<Any>).nullable,
            strategies[2].value as KSerializer<*>,
        )
    }
}
