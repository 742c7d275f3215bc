/*
 * Wraps a measure lambda in a Compose modifier element whose layout node runs that lambda. create
 * builds the node, and update keeps the node and swaps in the current lambda. The file-level
 * suppressions let the code name the internal LayoutModifierImpl type. Equality and hash rest on
 * the lambda alone.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE")

package unnamed

import androidx.compose.ui.layout.LayoutModifierImpl as ModifierNode
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.unit.Constraints

private class FunctionElement(
    val function: Function3<MeasureScope, Measurable, Constraints, MeasureResult>
) : ModifierNodeElement<ModifierNode>() {
    override fun create(): ModifierNode {
        val node = ModifierNode(function)
        node.measureBlock = function
        return node
    }
    override fun update(node: ModifierNode) {
        node.measureBlock = function
    }
    override fun hashCode(): Int {
        return function.hashCode()
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FunctionElement) return false         // instanceof check also checks for null
        val otherModifierElement = other as FunctionElement // if instanceof passed, cast can never fail
        // The lambda is compared by reference, so two elements built from distinct lambda
        // instances are unequal even when the lambdas behave alike.
        return this.function === otherModifierElement.function
    }
}
