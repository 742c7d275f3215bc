/*
 * Encodes an unsigned byte as an inline wrapper named kotlin.UByte around a signed byte, keeping
 * the bit pattern: 200 is written as -56, and -56 read back gives 200.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.InlinePrimitiveDescriptor

object UByteSerializer : KSerializer<UByte> {
    override val descriptor: SerialDescriptor = InlinePrimitiveDescriptor("kotlin.UByte", Byte.serializer())

    override fun serialize(encoder: Encoder, value: UByte) {
        encoder.encodeInline(descriptor).encodeByte(value.toByte())
    }

    override fun deserialize(decoder: Decoder): UByte {
        // Decoding is the exact inverse of serialize for all 256 values.
        return decoder.decodeInline(descriptor).decodeByte().toUByte()
    }
}
