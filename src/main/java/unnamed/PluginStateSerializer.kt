/*
 * Converts PluginState to and from any kotlinx.serialization format using two optional elements.
 * Index 0 holds a map from String keys to PluginEntry, and index 1 holds the host update time as a
 * Long. serialize skips each element while it holds its default, unless the format asks for
 * defaults. deserialize reads the elements in any order, sets a mask bit for each one seen and
 * passes the mask to the PluginState constructor. The map's serializer comes from
 * PluginState.childSerializers slot 0 in all three methods.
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
 * Serializer of [PluginState]. Both fields are optional and left out while they hold
 * their defaults (no plugins, a zero update time).
 */
@OptIn(InternalSerializationApi::class)
object PluginStateSerializer : GeneratedSerializer<PluginState> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.garmetix.core.pluginhost.PluginState", this, 2
    ).apply {
        addElement("plugins", true)
        addElement("hostUpdatedAtMs", true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: PluginState) {
        encoder.encodeStructure(descriptor) {
            // The map is compared structurally, so any empty map is left out, and a map with one
            // or more entries is written.
            if (shouldEncodeElementDefault(descriptor, 0) || value.plugins != emptyMap<String, Nothing>()) {
                encodeSerializableElement(descriptor, 0, PluginState.childSerializers[0].value as KSerializer<Map<String, PluginEntry>>, value.plugins)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.hostUpdatedAtMs != 0L) {
                encodeLongElement(descriptor, 1, value.hostUpdatedAtMs)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): PluginState = decoder.decodeStructure(descriptor) {
        var plugins: Map<String, PluginEntry>? = null
        var hostUpdatedAtMs = 0L
        // Bit 0x1 marks plugins and bit 0x2 marks hostUpdatedAtMs. For example, input holding only
        // the time gives 0x2, and an empty object gives 0.
        var decoded = 0
        while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    plugins = decodeSerializableElement(descriptor, 0, PluginState.childSerializers[0].value as KSerializer<Map<String, PluginEntry>>, plugins)
                    decoded = decoded or 0x1
                }
                1 -> {
                    hostUpdatedAtMs = decodeLongElement(descriptor, 1)
                    decoded = decoded or 0x2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // When an element is missing, plugins stays null and the time stays 0, and the mask shows
        // which of the two were present.
        PluginState(decoded, plugins, hostUpdatedAtMs)
    }

    /**
     * The order must match the descriptor: the map serializer first, then the Long serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(PluginState.childSerializers[0].value, Long.serializer())
}
