/*
 * Handles one zip extra field per call, given its id and size. Id 1 (zip64) replaces the 32-bit
 * placeholder 0xFFFFFFFF in the uncompressed size, the compressed size and the header offset with
 * 64-bit little-endian values, read in that order. Id 10 (NTFS) skips four bytes and passes the
 * rest to a nested field walk with the timestamp parser, which shares the name, extra and comment
 * refs.
 */
package unnamed

import kotlin.jvm.internal.Ref
import okio.BufferedSource as ByteReader

class ZipExtra64Parser(
    val zip64Seen: Ref.BooleanRef,
    val minExtraLength: Long,
    val uncompressedSize: Ref.LongRef,
    val reader: ByteReader,
    val compressedSize: Ref.LongRef,
    val headerOffset: Ref.LongRef,
    val nameRef: Ref.ObjectRef<*>,
    val extraRef: Ref.ObjectRef<*>,
    val commentRef: Ref.ObjectRef<*>,
) : (Int, Long) -> Unit? {
  override operator fun invoke(id: Int, size: Long) =
      when (id) {
        1 -> {
          // zip64Seen is shared across calls, so a second zip64 field is reported through
          // Failures.io instead of being read.
          if (zip64Seen.element) {
            Failures.io("bad zip: zip64 extra repeated")
            null
          } else {
            zip64Seen.element = true
            if (size < minExtraLength) {
              Failures.io("bad zip: zip64 extra too short")
              null
            } else {
              // Only placeholder fields consume bytes: if only compressedSize is 0xFFFFFFFF,
              // exactly one 8-byte value is read.
              uncompressedSize.element =
                  // Zip64.
                  if (uncompressedSize.element == 0xFFFFFFFFL) reader.readLongLe() else
                      uncompressedSize.element
              compressedSize.element =
                  // Zip64.
                  if (compressedSize.element == 0xFFFFFFFFL) reader.readLongLe() else {
                    compressedSize.element
                  }
              headerOffset.element =
                  // Zip64.
                  if (headerOffset.element == 0xFFFFFFFFL) reader.readLongLe() else {
                    headerOffset.element
                  }
              Unit
            }
          }
        }
        10 -> {
          if (size < 4) {
            Failures.io("bad zip: NTFS extra too short")
            null
          } else {
            reader.skip(4L)
            // A size of 36, for example, leaves 32 bytes for the nested walk.
            ZipExtras.forEachField(reader, (size - 4).toInt(), ZipTimestampExtraParser(nameRef as Ref.ObjectRef<Any?>, reader, extraRef as Ref.ObjectRef<Any?>, commentRef as Ref.ObjectRef<Any?>))
            Unit
          }
        }
        else -> Unit
      }
}
