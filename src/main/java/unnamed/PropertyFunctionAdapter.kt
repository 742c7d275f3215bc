/*
 * Wraps a zero-argument property reference as a FunctionAdapter. readFloat reads the property as a
 * Float, and equality and hashing follow the wrapped reference.
 */
package unnamed

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.PropertyReference0Impl

class PropertyFunctionAdapter(@JvmField val property: PropertyReference0Impl) : FunctionAdapter {
    /**
     * A null or non-numeric property value makes the cast throw.
     */
    fun readFloat() = (property.invoke() as Number).toFloat()

    public override fun equals(other: Any?): Boolean {
        when (other) {
            is PropertyFunctionAdapter -> {
                // Only another PropertyFunctionAdapter can be equal; the two are compared through
                // the other's delegate, which is its property reference.
                val functionDelegate = other.getFunctionDelegate()

                return property == functionDelegate
            }

            else -> return false
        }
    }

    public override fun getFunctionDelegate(): Function<*> = property

    public override fun hashCode() = property.hashCode()
}
