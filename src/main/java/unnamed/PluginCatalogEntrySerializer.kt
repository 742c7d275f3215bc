/*
 * Converts a plugin catalog entry to and from any kotlinx.serialization format using fourteen
 * elements with fixed indices 0 to 13, which the descriptor, serialize, deserialize and
 * childSerializers all share. serialize writes the elements in index order. deserialize accepts
 * them in whatever order the decoder yields, notes each one seen as a bit in a mask, and hands the
 * mask and the raw values to a PackageEntry constructor. The three list elements get their
 * serializers from PackageEntry.lazySerializers slots 8 to 10, and the same slots are used in both
 * directions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package unnamed

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Serializer of a plugin catalog entry. Summary, publisher, category and the three
 * lists are optional and left out while they hold their empty defaults.
 */
@OptIn(InternalSerializationApi::class)
object PluginCatalogEntrySerializer : GeneratedSerializer<PackageEntry> {
    /**
     * Each element's position here is its index. If a field is added or moved, serialize,
     * deserialize and childSerializers must change with it, or values land in the wrong field. The
     * second argument of addElement marks the element as optional.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.garmetix.core.pluginhost.PluginCatalog.Entry", this, 14
    ).apply {
        // The elements marked false here (id, name, version, versionName, apiLevel, url, sha256,
        // size) are required. serialize writes them with no condition.
        addElement("id", false)
        addElement("name", false)
        addElement("version", false)
        addElement("versionName", false)
        addElement("apiLevel", false)
        // Elements 5 to 10 are marked optional, which matches the default checks in serialize.
        addElement("summary", true)
        addElement("publisher", true)
        addElement("category", true)
        addElement("capabilities", true)
        addElement("network", true)
        addElement("mediaSources", true)
        addElement("url", false)
        addElement("sha256", false)
        addElement("size", false)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: PackageEntry) {
        // Elements are written strictly in index order, 0 to 13, inside one structure.
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.id)
            encodeStringElement(descriptor, 1, value.name)
            encodeIntElement(descriptor, 2, value.version)
            encodeStringElement(descriptor, 3, value.versionName)
            encodeIntElement(descriptor, 4, value.apiLevel)
            // shouldEncodeElementDefault is true when the format is set to encode defaults.
            // Otherwise the element is written only when it differs from its default: a summary
            // "Beta" is written, and an empty one is left out.
            if (shouldEncodeElementDefault(descriptor, 5) || value.summary != "") encodeStringElement(descriptor, 5, value.summary)
            if (shouldEncodeElementDefault(descriptor, 6) || value.publisher != "") encodeStringElement(descriptor, 6, value.publisher)
            if (shouldEncodeElementDefault(descriptor, 7) || value.category != "") encodeStringElement(descriptor, 7, value.category)
            // The check is structural list equality, so any empty list counts as the default. The
            // serializer is cast from the lazy slot that matches this index.
            if (shouldEncodeElementDefault(descriptor, 8) || value.capabilities != emptyList<String>()) encodeSerializableElement(descriptor, 8, PackageEntry.lazySerializers[8].value as KSerializer<List<String>>, value.capabilities)
            if (shouldEncodeElementDefault(descriptor, 9) || value.network != emptyList<String>()) encodeSerializableElement(descriptor, 9, PackageEntry.lazySerializers[9].value as KSerializer<List<String>>, value.network)
            if (shouldEncodeElementDefault(descriptor, 10) || value.mediaSources != emptyList<String>()) encodeSerializableElement(descriptor, 10, PackageEntry.lazySerializers[10].value as KSerializer<List<String>>, value.mediaSources)
            encodeStringElement(descriptor, 11, value.url)
            encodeStringElement(descriptor, 12, value.sha256)
            encodeLongElement(descriptor, 13, value.size)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): PackageEntry = decoder.decodeStructure(descriptor) {
        // Reference fields start as null and numeric fields start as zero, so a field that never
        // arrives reaches the constructor as null or 0.
        var id: String? = null
        var name: String? = null
        var version = 0
        var versionName: String? = null
        var apiLevel = 0
        var summary: String? = null
        var publisher: String? = null
        var category: String? = null
        var capabilities: List<String>? = null
        var network: List<String>? = null
        var mediaSources: List<String>? = null
        var url: String? = null
        var sha256: String? = null
        var size = 0L
        // Bit n is set when element n is read. For example, input holding only id, name and size
        // gives 0x1 or 0x2 or 0x2000 = 0x2003.
        var decoded = 0
        while (true) {
            // The loop runs until the decoder reports DECODE_DONE. Any index outside 0 to 13
            // throws UnknownFieldException.
            when (val index = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    id = decodeStringElement(descriptor, 0)
                    decoded = decoded or 0x1
                }
                1 -> {
                    name = decodeStringElement(descriptor, 1)
                    decoded = decoded or 0x2
                }
                2 -> {
                    version = decodeIntElement(descriptor, 2)
                    decoded = decoded or 0x4
                }
                3 -> {
                    versionName = decodeStringElement(descriptor, 3)
                    decoded = decoded or 0x8
                }
                4 -> {
                    apiLevel = decodeIntElement(descriptor, 4)
                    decoded = decoded or 0x10
                }
                5 -> {
                    summary = decodeStringElement(descriptor, 5)
                    decoded = decoded or 0x20
                }
                6 -> {
                    publisher = decodeStringElement(descriptor, 6)
                    decoded = decoded or 0x40
                }
                7 -> {
                    category = decodeStringElement(descriptor, 7)
                    decoded = decoded or 0x80
                }
                8 -> {
                    // The value read so far is passed to the decoder as the old value for this
                    // element.
                    capabilities = decodeSerializableElement(descriptor, 8, PackageEntry.lazySerializers[8].value as KSerializer<List<String>>, capabilities)
                    decoded = decoded or 0x100
                }
                9 -> {
                    network = decodeSerializableElement(descriptor, 9, PackageEntry.lazySerializers[9].value as KSerializer<List<String>>, network)
                    decoded = decoded or 0x200
                }
                10 -> {
                    mediaSources = decodeSerializableElement(descriptor, 10, PackageEntry.lazySerializers[10].value as KSerializer<List<String>>, mediaSources)
                    decoded = decoded or 0x400
                }
                11 -> {
                    url = decodeStringElement(descriptor, 11)
                    decoded = decoded or 0x800
                }
                12 -> {
                    sha256 = decodeStringElement(descriptor, 12)
                    decoded = decoded or 0x1000
                }
                13 -> {
                    size = decodeLongElement(descriptor, 13)
                    decoded = decoded or 0x2000
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // The mask is passed first, ahead of the values in descriptor order, so the constructor
        // can tell which fields the input held.
        PackageEntry(
            decoded, id, name, version, versionName, apiLevel, summary, publisher, category,
            capabilities, network, mediaSources, url, sha256, size,
        )
    }

    /**
     * Returns one serializer per element, in descriptor order. Slots 8 to 10 take the same lazy
     * values that serialize and deserialize use.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val lazySerializers = PackageEntry.lazySerializers
        return arrayOf(
            String.serializer(),
            String.serializer(),
            Int.serializer(),
            String.serializer(),
            Int.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            lazySerializers[8].value,
            lazySerializers[9].value,
            lazySerializers[10].value,
            String.serializer(),
            String.serializer(),
            Long.serializer(),
        )
    }
}
