/*
 * Serializes InstalledRecord as five elements, where only the manifest is required and the other
 * four are optional with defaults. serialize writes the manifest, then writes each optional field
 * only when it differs from its default or the encoder asks for defaults. deserialize starts every
 * local at that same default, overwrites whichever indices the decoder reports, and builds the
 * record once DECODE_DONE arrives. Both directions depend on one element order, so indices 0 to 4
 * must stay aligned across the descriptor, childSerializers, serialize and deserialize.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Serializer for [InstalledRecord].
 *
 * Wire shape is:
 * ```
 * {
 *   "manifest" : { ... PluginManifest JSON ... },
 *   "enabled"        : Boolean,        // default = true
 *   "installedAtMs"  : Long,            // default = 0
 *   "strikesMs"      : [Long, ...],     // default = emptyList()
 *   "disabledReason" : String?           // default = null
 * }
 * ```
 *
 * Optional fields holding their default are only written when the
 * encoder asks for defaults.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object PluginStateSerializer2 : GeneratedSerializer<InstalledRecord> {

    /**
     * The element count of 5 must match the addElement calls below, and the second argument of
     * each call marks whether that element may be absent from input.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.garmetix.core.pluginhost.PluginState.Installed",
        this,
        5,
    ).apply {
        // Only the manifest is non-optional, so deserialize fails when it never appears.
        addElement("manifest", false)
        addElement("enabled", true)
        addElement("installedAtMs", true)
        addElement("strikesMs", true)
        addElement("disabledReason", true)
    }

    /**
     * Order follows the element indices: index 3 is a list of Long and index 4 is a nullable
     * String.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        PluginManifest.serializer(),
        Boolean.serializer(),
        Long.serializer(),
        ListSerializer(Long.serializer()),
        String.serializer().nullable,
    )

    override fun serialize(encoder: Encoder, value: InstalledRecord) {
        val out = encoder.beginStructure(descriptor)
        out.encodeSerializableElement(
            descriptor,
            0,
            PluginManifest.serializer(),
            value.manifest,
        )
        // For example, enabled=true is omitted unless defaults are requested, while enabled=false
        // is always written because it differs from the default.
        if (out.shouldEncodeElementDefault(descriptor, 1) || !value.enabled) {
            out.encodeBooleanElement(descriptor, 1, value.enabled)
        }
        if (out.shouldEncodeElementDefault(descriptor, 2) || value.installedAtMs != 0L) {
            out.encodeLongElement(descriptor, 2, value.installedAtMs)
        }
        // Compares by list equality, so any empty list counts as the default and is skipped.
        if (out.shouldEncodeElementDefault(descriptor, 3) || value.strikesMs != emptyList<Long>()) {
            out.encodeSerializableElement(
                descriptor,
                3,
                ListSerializer(Long.serializer()),
                value.strikesMs,
            )
        }
        if (out.shouldEncodeElementDefault(descriptor, 4) || value.disabledReason != null) {
            out.encodeNullableSerializableElement(
                descriptor,
                4,
                String.serializer(),
                value.disabledReason,
            )
        }
        out.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): InstalledRecord {
        val input = decoder.beginStructure(descriptor)
        var manifest: PluginManifest? = null
        // Locals start at the same defaults that serialize skips, so omitted fields decode back to
        // the same values.
        var enabled = true
        var installedAtMs = 0L
        var strikesMs: List<Long> = emptyList()
        var disabledReason: String? = null

        loop@ while (true) {
            when (val idx = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                // The current manifest is passed as the previous value, so a decoder may merge
                // repeated occurrences of this element.
                0 -> manifest = input.decodeSerializableElement(descriptor, 0, PluginManifest.serializer(), manifest)
                1 -> enabled = input.decodeBooleanElement(descriptor, 1)
                2 -> installedAtMs = input.decodeLongElement(descriptor, 2)
                3 -> strikesMs = input.decodeSerializableElement<List<Long>>(
                    descriptor,
                    3,
                    ListSerializer(Long.serializer()),
                    strikesMs,
                )
                4 -> disabledReason = input.decodeNullableSerializableElement(descriptor, 4, String.serializer(), disabledReason)
                else -> throw UnknownFieldException(idx)
            }
        }
        input.endStructure(descriptor)

        // A missing manifest fails here with an IllegalStateException, after the whole structure
        // has been read.
        return InstalledRecord(
            manifest = manifest ?: error("InstalledRecord.manifest missing"),
            enabled = enabled,
            installedAtMs = installedAtMs,
            strikesMs = strikesMs,
            disabledReason = disabledReason,
        )
    }
}
