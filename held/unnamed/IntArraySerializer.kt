/*
 * Serializes IntArray values on top of ArraySerializer with Int elements. On reading, each decoded
 * int is appended at the builder's position after room is made. toBuilder starts a builder from an
 * existing array so that new elements follow it. writeContent emits the first size ints in index
 * order.
 */
package unnamed

/** Serializer for [IntArray] values, written element by element. */
internal class IntArraySerializer(elementSerializer: KSerializer<Int>) :
    ArraySerializer<Int, IntArray, IntArrayBuilder>(elementSerializer) {
    override fun IntArray.collectionSize(): Int = size

    override fun readElement(
        decoder: CompositeDecoder,
        index: Int,
        builder: IntArrayBuilder,
    ) {
        val value = decoder.decodeIntElement(descriptor, index)
        // Make room for one more element, then append it.
        ArrayBuilders.ensureCapacityForAppend(builder)
        builder.buffer[builder.position++] = value
    }

    override fun IntArray.toBuilder(): IntArrayBuilder {
        val builder = IntArrayBuilder()
        builder.buffer = this
        // Starting the position at size makes appended elements land after the array's own
        // contents, e.g. a 3-element array takes its next value at index 3.
        builder.position = size
        builder.ensureCapacity(10)
        return builder
    }

    override fun empty(): IntArray = IntArray(0)

    override fun writeContent(
        encoder: Encoder,
        content: IntArray,
        size: Int,
    ) {
        // Only indices below size are written, so content may hold more slots than are encoded.
        for (index in 0 until size) {
            encoder.encodeIntElement(index, content[index], descriptor)
        }
    }

    companion object {
        @JvmField
        internal val instance = IntArraySerializer(IntSerializer)
    }
}
