/*
 * Passes PathEventCallback objects across the native boundary as Long handles. A
 * PathEventCallbackImpl reuses a clone of its native handle, while any other implementation is
 * registered in handleMap.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypePathEventCallback :
    FfiConverter<PathEventCallback, Long> {
    internal val handleMap = UniffiHandleMap<PathEventCallback>()

    /**
     * Only values that are not PathEventCallbackImpl are stored in handleMap; lift later hands
     * their handle to handleMap.remove.
     */
    override fun lower(value: PathEventCallback): Long =
        if (value is PathEventCallbackImpl) {
            value.uniffiCloneHandle()
        } else {
            handleMap.insert(value)
        }

    // Even handles wrap native objects; odd ones were inserted into handleMap.
    override fun lift(value: Long): PathEventCallback =
        if ((value and 1L) == 0L) {
            PathEventCallbackImpl(UniffiWithHandle, value)
        } else {
            handleMap.remove(value)
        }

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    /**
     * Every value is written as one Long by putLong, so the size is fixed at 8.
     */
    override fun allocationSize(value: PathEventCallback) = 8UL

    override fun write(
        value: PathEventCallback,
        buf: ByteBuffer,
    ) {
        buf.putLong(lower(value))
    }
}
