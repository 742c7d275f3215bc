/*
 * Holds the two nested-scroll participants and a coroutine scope provider, and forwards fling
 * velocities to whichever participant answers. A result of zero velocity means nothing was
 * reached.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class NestedScrollHelper {
    @JvmField
    var parent: NestedScrollParticipant? = null

    @JvmField
    var preParent: NestedScrollParticipant? = null

    @JvmField
    var attachedScope: CoroutineScope? = null

    @JvmField
    var scope: () -> CoroutineScope? = TaskRunner2(22, this)

    /**
     * Throws when the provider yields null, rather than returning a missing scope.
     */
    val scopes: CoroutineScope
        get() = scope()
            ?: Logger3.illegalState("in order to access nested coroutine scope you need to attach dispatcher to the `Modifier.nestedScroll` first.")

    suspend fun dispatchPostFling(consumedVelocity: PxVelocity, available: PxVelocity): PxVelocity {
        // asks the parent's own parent when there is one, otherwise the preParent
        val packed = if (parent?.findParent() == null) {
            preParent?.postFling(consumedVelocity, available)?.packedValue
        } else {
            parent?.findParent()?.postFling(consumedVelocity, available)?.packedValue
        }
        // Zero packed velocity is returned when neither participant answered.
        return PxVelocity(packed ?: 0L)
    }

    suspend fun dispatchPreFling(available: PxVelocity): PxVelocity {
        // Only the parent's own parent is asked; with no parent, or no grandparent, the result is
        // zero.
        val packed = parent?.findParent()?.preFling(available)?.packedValue
        return PxVelocity(packed ?: 0L)
    }

}
