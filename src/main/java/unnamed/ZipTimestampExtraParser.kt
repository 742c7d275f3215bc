/*
 * Reads timestamps from one ZIP extra field record into refs supplied by the caller, acting as a
 * callback that receives a header ID and a data size. The constructor with the reader first
 * handles extended timestamp records, and the one with modTime first handles NTFS records. Records
 * with any other ID are ignored.
 */
package unnamed

import kotlin.jvm.internal.Ref
import okio.BufferedSource as ByteReader

private const val EXTENDED_TIMESTAMP_HEADER_ID = 0x5455
private const val NTFS_HEADER_ID = 0x0001

class ZipTimestampExtraParser : Function2<Int, Long, Unit> {
  // true: reads the NTFS extra field; false: reads the extended timestamp extra field.
  val ntfs: Boolean
  val reader: ByteReader
  val modTime: Ref.ObjectRef<Any?>
  val accessTime: Ref.ObjectRef<Any?>
  val createTime: Ref.ObjectRef<Any?>

  constructor(
    reader: ByteReader,
    modTime: Ref.ObjectRef<Any?>,
    accessTime: Ref.ObjectRef<Any?>,
    createTime: Ref.ObjectRef<Any?>,
  ) {
    ntfs = false
    this.reader = reader
    this.modTime = modTime
    this.accessTime = accessTime
    this.createTime = createTime
  }

  constructor(
    modTime: Ref.ObjectRef<Any?>,
    reader: ByteReader,
    accessTime: Ref.ObjectRef<Any?>,
    createTime: Ref.ObjectRef<Any?>,
  ) {
    ntfs = true
    this.modTime = modTime
    this.reader = reader
    this.accessTime = accessTime
    this.createTime = createTime
  }

  override fun invoke(headerId: Int, dataSize: Long) {
    when {
      !ntfs && headerId == EXTENDED_TIMESTAMP_HEADER_ID -> {
        if (dataSize < 1) {
          Logger2.warn("bad zip: extended timestamp extra too short")
          return
        }

        // Bits 0 to 2 flag the modification, access and creation times, each stored as a 4-byte
        // little-endian value. Flags 0x03 need 1 + 4 + 4 = 9 bytes, so a 5-byte record is rejected
        // after its flags byte has already been read.
        val flags = reader.readByte().toInt()
        val hasModTime = (flags and 0x01) == 0x01
        val hasAccessTime = (flags and 0x02) == 0x02
        val hasCreateTime = (flags and 0x04) == 0x04
        var expectedSize = 1L
        if (hasModTime) expectedSize += 4L
        if (hasAccessTime) expectedSize += 4L
        if (hasCreateTime) expectedSize += 4L

        if (dataSize < expectedSize) {
          Logger2.warn("bad zip: extended timestamp extra too short")
          return
        }

        if (hasModTime) modTime.element = reader.readIntLe()
        if (hasAccessTime) accessTime.element = reader.readIntLe()
        if (hasCreateTime) createTime.element = reader.readIntLe()
      }

      // A repeated record is rejected if modTime is already set. Otherwise exactly 24 bytes must
      // hold three 8-byte little-endian values, in modification, access, creation order.
      ntfs && headerId == NTFS_HEADER_ID -> {
        if (modTime.element != null) {
          Logger2.warn("bad zip: NTFS extra attribute tag 0x0001 repeated")
          return
        }

        if (dataSize != 24L) {
          Logger2.warn("bad zip: NTFS extra attribute tag 0x0001 size != 24")
          return
        }

        modTime.element = reader.readLongLe()
        accessTime.element = reader.readLongLe()
        createTime.element = reader.readLongLe()
      }
    }
  }
}
