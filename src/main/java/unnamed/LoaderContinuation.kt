/*
 * Holds the resumable state of owner's suspending getMatch call. invokeSuspend saves the delivered
 * value in result, sets the sign bit of labelBits as a resume flag, and re-enters getMatch with
 * this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LoaderContinuation(
    val owner: MatchCache,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {

    // Local kept across suspension points of the owner's call
    var spilledString: String? = null

    var result: Any? = null
    var labelBits: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        this.labelBits = this.labelBits or Integer.MIN_VALUE
        return (owner::getMatch as Function2<Any?, Any?, Any?>)(null, this)
    }
}
