/*
 * Wraps another interceptor: each intercept call runs the delegate and pairs its series with
 * delayMs in a TimeOffsetWrapper, and equals and hashCode use both the delegate and delayMs.
 */
package unnamed

/**
 * [Interceptor] that wraps the delegate's output in a
 * [TimeOffsetWrapper] together with [delayMs].
 */
public class DelayingInterceptor(
    delegate: BaseInterceptor,
    val delayMs: Long,
) : Interceptor {
    val delegate: Interceptor = delegate

    override fun intercept(policy: SnapshotPolicy): TimeSeries =
        TimeOffsetWrapper(delegate.intercept(policy), delayMs)

    override fun equals(other: Any?): Boolean =
        other is DelayingInterceptor &&
            other.delayMs == delayMs &&
            other.delegate == delegate

    override fun hashCode(): Int {
        var result = delegate.hashCode()
        // Mixes delayMs into the delegate's hash, so the two fields that equals compares both
        // affect the hash.
        result = 31 * result + delayMs.hashCode()
        return result
    }
}
