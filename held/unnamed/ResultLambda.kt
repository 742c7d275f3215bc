/*
 * invoke returns one of three values chosen by the mode byte: modes 0 and 1 run the show job's
 * trace under the show or hide action and return what its callback stored, and mode 2 reads the
 * owner's onHide source. Mode 1 hands a mode-2 ResultLambda to that callback.
 */
package unnamed

import kotlin.jvm.internal.Ref

internal class ResultLambda(
    private val owner: TextToolbarHandler,
    private val dataSource: Context3,
    private val mode: Byte,
) : () -> Any? {
    override fun invoke(): Any? {
        when (mode) {
            0.toByte() -> {
                val action = owner.showAction
                val builder = CloseCallback(2, dataSource)
                // Filled in by the callback.
                val result = Ref.ObjectRef<Any?>()
                owner.showJob.trace("dataBuilder", action, Callback4(result, builder, 3))
                // trace must have stored a value by now; if not, this throws the same error an
                // unset lateinit property would.
                return (result.element ?: throw UninitializedPropertyAccessException(
                    "lateinit property result has not been initialized"
                )) as DataBuilder
            }

            1.toByte() -> {
                val action = owner.hideAction
                val positioner = ResultLambda(owner, dataSource, 2)
                // Filled in by the callback.
                val result = Ref.ObjectRef<Any?>()
                owner.showJob.trace("positioner", action, Callback4(result, positioner, 3))
                return (result.element ?: throw UninitializedPropertyAccessException(
                    "lateinit property result has not been initialized"
                )) as CachedValue
            }

            else -> {
                val source = owner.onHide() as ReadableSource
                // Only an exhausted source is wrapped and positioned; any other source yields
                // CachedValue.EMPTY.
                var readable = null as ReadableSource?
                if (source.isExhausted()) {
                    readable = source
                }
                return readable?.let { fu -> dataSource.wrap(fu).positionAt(fu.skipBytes(0L)) }
                    ?: CachedValue.EMPTY
            }
        }
    }
}
