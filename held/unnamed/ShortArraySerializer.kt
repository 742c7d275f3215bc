/*
 * Serializes a ShortArray element by element, with its index as the element index. On reading, it
 * fills a growable ShortArrayBuilder one element at a time.
 */
package unnamed

class ShortArraySerializer(elementSerializer: ElementSerializer) :
    ArraySerializer<Short, ShortArray, ShortArrayBuilder>(elementSerializer) {
    override fun sizeOf(value: ShortArray): Int = value.size

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: ShortArrayBuilder) {
        val element = decoder.decodeShortElement(descriptor, index)
        ArrayBuilder.ensureCapacityDefault(builder)
        // Capacity is ensured first, so writing at position and then incrementing it stays within
        // the buffer.
        builder.buffer[builder.position++] = element
    }

    override fun writeElement(encoder: Encoder, value: ShortArray, size: Int) {
        for (i in 0 until size) {
            encoder.encodeElement(descriptor, i)
            encoder.encodeShort(value[i])
        }
    }

    override fun emptyArray(): ShortArray = ShortArray(0)

    /**
     * The builder takes over the existing array, with position set to its size, so later reads
     * append after the current elements.
     */
    override fun toBuilder(value: ShortArray): ShortArrayBuilder = ShortArrayBuilder().apply {
        this.buffer = value
        this.position = value.size
        ensureCapacity(10)
    }

    companion object {
        @JvmField
        val instance = ShortArraySerializer(ShortElementSerializer.instance)
    }
}
