/*
 * Moves ProtocolCreator objects across the native boundary as single Long handles. read and write
 * wrap lift and lower around getLong and putLong.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeProtocolCreator :
    FfiConverter<ProtocolCreator, Long> {
    internal val handleMap = UniffiHandleMap<ProtocolCreator>()

    override fun lower(value: ProtocolCreator): Long =
        if (value is ProtocolCreatorImpl) {
            value.uniffiCloneHandle()
        } else {
            // A Kotlin-side implementation is stored in handleMap, and the odd handle returned
            // here is what lift later passes to handleMap.remove.
            handleMap.insert(value)
        }

    // Even handles wrap native objects; odd ones were inserted into handleMap.
    override fun lift(value: Long): ProtocolCreator =
        if ((value and 1L) == 0L) {
            ProtocolCreatorImpl(UniffiWithHandle, value)
        } else {
            handleMap.remove(value)
        }

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    override fun allocationSize(value: ProtocolCreator) = 8UL

    override fun write(
        value: ProtocolCreator,
        buf: ByteBuffer,
    ) {
        buf.putLong(lower(value))
    }
}
