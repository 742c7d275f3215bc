/*
 * Maps ProtocolHandler objects to Long handles for the native side and back, using the same split
 * as the other handle converters. A ProtocolHandlerImpl carries a native handle; other
 * implementations are kept in handleMap.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeProtocolHandler :
    FfiConverter<ProtocolHandler, Long> {
    internal val handleMap = UniffiHandleMap<ProtocolHandler>()

    override fun lower(value: ProtocolHandler): Long =
        if (value is ProtocolHandlerImpl) {
            value.uniffiCloneHandle()
        } else {
            handleMap.insert(value)
        }

    // Even handles wrap native objects; odd ones were inserted into handleMap.
    override fun lift(value: Long): ProtocolHandler =
        if ((value and 1L) == 0L) {
            ProtocolHandlerImpl(UniffiWithHandle, value)
        } else {
            handleMap.remove(value)
        }

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    /**
     * Eight bytes, the width of the single Long that write stores with putLong.
     */
    override fun allocationSize(value: ProtocolHandler) = 8UL

    override fun write(
        value: ProtocolHandler,
        buf: ByteBuffer,
    ) {
        buf.putLong(lower(value))
    }
}
