/*
 * Serializes UShort as an inline Short under a descriptor named kotlin.UShort, which all three
 * members share. The bits are reinterpreted both ways, so 65535 is written as -1 and read back as
 * 65535, and any Short decodes to a valid UShort.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package unnamed

import kotlinx.serialization.KSerializer as ds2
import kotlinx.serialization.descriptors.SerialDescriptor as yb5
import kotlinx.serialization.encoding.Decoder as c51
import kotlinx.serialization.encoding.Encoder as wq5
import kotlinx.serialization.internal.InlinePrimitiveDescriptor
import kotlinx.serialization.internal.ShortSerializer

object r96 : ds2<UShort> {
    @JvmField
    val inlineType = InlinePrimitiveDescriptor("kotlin.UShort", ShortSerializer)

    override fun serialize(encoder: wq5, value: UShort) {
        val value = value.toShort()
        encoder.encodeInline(inlineType).encodeShort(value)
    }

    override fun deserialize(decoder: c51): UShort {
        return decoder.decodeInline(inlineType).decodeShort().toUShort()
    }

    override val descriptor: yb5 get() {
        return inlineType
    }
}
