/*
 * A modifier element carrying a vertical bias alignment: create builds a VerticalAlignNode from
 * it, and update copies it onto an existing node. Two elements with equal alignments are equal and
 * hash by the bias, so the modifier system can treat them as the same element.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE")

package unnamed

import androidx.compose.foundation.layout.VerticalAlignNode as ModifierNodeImpl
import androidx.compose.ui.BiasAlignment.Vertical as IntCombiner
import androidx.compose.ui.node.ModifierNodeElement as NodeElement

class ValueNodeElement2(val combiner: IntCombiner) : NodeElement<ModifierNodeImpl>() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val element = other as? ValueNodeElement2 ?: return false
        return combiner == element.combiner
    }

    override fun create() = ModifierNodeImpl(combiner)

    override fun update(node: ModifierNodeImpl) { node.vertical = combiner }

    override fun hashCode(): Int = combiner.bias.hashCode()
}
