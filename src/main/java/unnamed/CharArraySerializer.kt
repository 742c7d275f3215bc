/*
 * Serializes CharArray as a list of chars through the library's primitive-array base class, which
 * calls the overrides below. Decoding appends each element to a growable builder, and encoding
 * writes the first size chars. The suppressions give access to that base class and builder, which
 * the library keeps internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")
package unnamed

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.CharArrayBuilder
import kotlinx.serialization.internal.CharSerializer
import kotlinx.serialization.internal.PrimitiveArraySerializer as ArraySerializer

object CharArraySerializer : ArraySerializer<Char, CharArray, CharArrayBuilder>(CharSerializer) {
  override fun CharArray.collectionSize(): Int = size

  /**
   * Each decoded char is appended, so elements land in the order they arrive.
   */
  override fun readElement(decoder: CompositeDecoder, index: Int, builder: CharArrayBuilder, checkIndex: Boolean) =
    builder.append(decoder.decodeCharElement(descriptor, index))

  override fun CharArray.toBuilder(): CharArrayBuilder = CharArrayBuilder(this)

  override fun empty(): CharArray = CharArray(0)
  
  override fun writeContent(encoder: CompositeEncoder, value: CharArray, size: Int) {
    repeat(size) { i ->
      val element = encoder.encodeInlineElement(descriptor, i)
      element.encodeChar(value[i])
    }
  }
  
}
