package unnamed

object UByteSerializer : KSerializer<UByte> {
    @JvmField
    val descriptor: InlineDescriptor = DescriptorFactory.inlineDescriptor(ByteSerializer.INSTANCE, "kotlin.UByte")

    override fun serialize(encoder: Encoder, value: UByte) {
        // The value goes out as a signed byte with the same bits. 255u is written as -1, and
        // toUByte turns it back into 255.
        encoder.encodeInline(descriptor).encodeByte(value.toByte())
    }

    override fun deserialize(decoder: Decoder): UByte {
        return decoder.decodeInline(descriptor).decodeByte().toUByte()
    }

    override fun getDescriptor(): SerialDescriptor = descriptor
}
