/*
 * Reads and writes RemoteFile through kotlinx.serialization as a five-element structure in which
 * only id is required. serialize always writes id, and writes each other element when the format
 * asks for defaults or the value differs from its default (empty string, 0, null, empty map).
 * deserialize accepts elements in any order, records each one it sees as a bit in a mask, and
 * hands that mask with the raw values to RemoteFile's constructor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Serializer for [RemoteFile]; optional fields are written only when they differ from their defaults.
 */
object RemoteFileSerializer : GeneratedSerializer<RemoteFile> {
    override val descriptor: SerialDescriptor

    init {
        // The element count and the order of the addElement calls fix the indices 0 to 4 used by
        // serialize, deserialize and childSerializers; the second argument marks an element
        // optional.
        val generated = PluginGeneratedSerialDescriptor("com.garmetix.core.backup.DriveClient.RemoteFile", this, 5)
        generated.addElement("id", false)
        generated.addElement("name", true)
        generated.addElement("size", true)
        generated.addElement("modifiedTime", true)
        generated.addElement("appProperties", true)
        descriptor = generated
    }

    override fun serialize(encoder: Encoder, value: RemoteFile) {
        val composite = encoder.beginStructure(descriptor)
        val childSerializers = RemoteFile.childSerializers
        val id = value.id
        val appProperties = value.appProperties
        val modifiedTime = value.modifiedTime
        val size = value.size
        val name = value.name
        composite.encodeStringElement(descriptor, 0, id)
        // For example, with defaults not requested, a size of 0 is left out of the output while a
        // size of 1024 is written.
        if (composite.shouldEncodeElementDefault(descriptor, 1) || name != "") {
            composite.encodeStringElement(descriptor, 1, name)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 2) || size != 0L) {
            composite.encodeLongElement(descriptor, 2, size)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 3) || modifiedTime != null) {
            composite.encodeNullableSerializableElement(descriptor, 3, String.serializer(), modifiedTime)
        }
        // The map is compared by content with an empty map, so any non-empty appProperties is
        // written.
        if (composite.shouldEncodeElementDefault(descriptor, 4) || appProperties != emptyMap<Any?, Any?>()) {
            composite.encodeSerializableElement(
                descriptor,
                4,
                childSerializers[4].value as KSerializer<Map<String, String>>,
                appProperties,
            )
        }
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): RemoteFile {
        val composite = decoder.beginStructure(descriptor)
        val childSerializers = RemoteFile.childSerializers
        // Bits 1, 2, 4, 8 and 16 stand for elements 0 to 4; input holding only id and size leaves
        // seen at 5.
        var seen = 0
        var id: String? = null
        var name: String? = null
        var modifiedTime: String? = null
        var appProperties: Map<String, String>? = null
        // Elements absent from the input stay null, or 0 for size, when they reach the
        // constructor.
        var size = 0L
        var reading = true
        while (reading) {
            // Indices come in whatever order the input holds them; DECODE_DONE ends the loop and
            // any index outside 0 to 4 raises UnknownFieldException.
            when (val index = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> reading = false
                0 -> {
                    id = composite.decodeStringElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    name = composite.decodeStringElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    size = composite.decodeLongElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    // The value read so far is passed as the previous value for this element.
                    modifiedTime = composite.decodeNullableSerializableElement(
                        descriptor, 3, String.serializer(), modifiedTime
                    )
                    seen = seen or 8
                }
                4 -> {
                    appProperties = composite.decodeSerializableElement(
                        descriptor,
                        4,
                        childSerializers[4].value as KSerializer<Map<String, String>>,
                        appProperties,
                    )
                    seen = seen or 0x10
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        return RemoteFile(seen, id, name, size, modifiedTime, appProperties)
    }

    /**
     * The order must match the descriptor indices; element 3 is the nullable string serializer and
     * element 4 reuses RemoteFile's shared serializer for appProperties.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val childSerializers = RemoteFile.childSerializers
        val stringSerializer = String.serializer()
        return arrayOf<KSerializer<*>>(
            stringSerializer,
            stringSerializer,
            Long.serializer(),
            stringSerializer.nullable,
            childSerializers[4].value,
        )
    }
}
