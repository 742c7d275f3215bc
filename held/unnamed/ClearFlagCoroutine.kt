/*
 * Suspending helper that marks the given holder as no longer pending.
 */
package unnamed

suspend fun clearFlag(owner: FlagHolder) {
    owner.isPending = false
}
