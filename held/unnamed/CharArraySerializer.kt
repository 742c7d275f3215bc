package unnamed

object CharArraySerializer : ArraySerializer<Char, CharArray, CharArrayBuilder>(CharSerializer) {
  override fun CharArray.getSize(): Int = size

  override fun CompositeDecoder.appendElement(builder: CharArrayBuilder, index: Int) =
    builder.append(decodeCharElement(descriptor, index))

  override fun CharArray.toBuilder(): CharArrayBuilder = CharArrayBuilder(this)

  override fun empty(): CharArray = CharArray(0)
  
  override fun Encoder.writeContent(value: CharArray, size: Int) {
    // Only the first size chars are written, each tagged with its element index.
    repeat(size) { i ->
      encodeInlineElement(descriptor, i)
      encodeChar(value[i])
    }
  }
  
}
