/*
 * Wraps a FunctionTarget as a FunctionAdapter. Equality compares the target with another adapter's
 * functionDelegate, and hashing uses the target.
 */
package unnamed

import kotlin.jvm.internal.FunctionAdapter

class FunctionDelegateWrapper(private val delegate: FunctionTarget) : FunctionLike, FunctionAdapter {
    override val functionDelegate: Function<*>
        get() = delegate

    override fun equals(other: Any?): Boolean {
        if (other is FunctionLike && other is FunctionAdapter) return delegate == other.functionDelegate
        return false
    }

    override fun hashCode(): Int = delegate.hashCode()
}
