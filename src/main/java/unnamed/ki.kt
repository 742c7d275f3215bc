/*
 * Builds a semantics modifier element from an enabled flag and a property block. The flag controls
 * whether descendants' semantics are merged. The same pair feeds the created node, each node
 * update, and a fresh SemanticsConfiguration, so all three stay consistent. Equality by flag and
 * lambda identity decides when Compose reuses or updates a node.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.semantics.CoreSemanticsModifierNode as cz0
import androidx.compose.ui.semantics.SemanticsConfiguration as cb5
import androidx.compose.ui.semantics.SemanticsModifier as eb5
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Modifier element whose node gets [enabled] and [block]; its configuration
 * takes [enabled] and then has [block] applied to it.
 */
internal class ki(
    private val block: SemanticsPropertyReceiver.() -> Unit,
    private val enabled: Boolean,
) : ModifierNodeElement<cz0>(),
    eb5 {
    /**
     * The first argument is the merge-descendants flag, which update later sets from enabled.
     */
    override fun create() = cz0(enabled, false, block)

    override fun update(node: cz0) {
        node.mergeDescendants = enabled
        node.properties = block
    }

    override val semanticsConfiguration: cb5 get() {
        val config = cb5()
        config.isMergingSemanticsOfDescendants = enabled
        // The block runs after the merge flag is set, so its properties end up in a configuration
        // that already has that setting.
        block(config)
        return config
    }

    /**
     * The block is compared by identity, so a new lambda instance on recomposition makes elements
     * unequal and triggers update, even if its code is the same.
     */
    override fun equals(other: Any?): Boolean =
        this === other ||
            (other is ki &&
                enabled == other.enabled &&
                block === other.block)

    override fun hashCode(): Int = 31 * enabled.hashCode() + block.hashCode()
}
