/*
 * A single modifier element that creates UnitStateNode nodes; equality is by identity, and update
 * only casts the node.
 */
package unnamed

import androidx.compose.ui.Modifier.Node as xp3
import androidx.compose.ui.node.ModifierNodeElement as fq3

object UnitStateKey : fq3<xp3>() {
    override fun equals(other: Any?): Boolean = other === this
    override fun hashCode(): Int = System.identityHashCode(this)
    override fun create(): xp3 = UnitStateNode()
    override fun update(node: xp3) { node as UnitStateNode }
}
