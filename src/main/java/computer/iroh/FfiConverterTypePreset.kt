/*
 * Converts Preset objects to and from Long handles. A PresetImpl supplies a clone of its native
 * handle, while any other Preset implementation is inserted into handleMap.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypePreset :
    FfiConverter<Preset, Long> {
    internal val handleMap = UniffiHandleMap<Preset>()

    override fun lower(value: Preset): Long =
        if (value is PresetImpl) {
            value.uniffiCloneHandle()
        } else {
            handleMap.insert(value)
        }

    // Even handles wrap native objects; odd ones were inserted into handleMap.
    override fun lift(value: Long): Preset =
        if ((value and 1L) == 0L) {
            PresetImpl(UniffiWithHandle, value)
        } else {
            handleMap.remove(value)
        }

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    /**
     * Fixed at 8 because write emits exactly one putLong.
     */
    override fun allocationSize(value: Preset) = 8UL

    override fun write(
        value: Preset,
        buf: ByteBuffer,
    ) {
        buf.putLong(lower(value))
    }
}
