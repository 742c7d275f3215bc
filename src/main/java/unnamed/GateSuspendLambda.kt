/*
 * A suspend function object whose every invocation throws NullPointerException.
 */
package unnamed

class GateSuspendLambda : suspend () -> Unit {
    override suspend fun invoke() {
        throw NullPointerException()
    }
}
