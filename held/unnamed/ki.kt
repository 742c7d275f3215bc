package unnamed

import androidx.compose.ui.node.ModifierNodeElement

/**
 * Modifier element whose node gets [enabled] and [block]; its configuration
 * takes [enabled] and then has [block] applied to it.
 */
class ki(
    private val block: cb5.() -> Unit,
    private val enabled: Boolean,
) : ModifierNodeElement<cz0>(),
    eb5 {
    override fun create() = cz0(enabled, false, block)

    /**
     * The existing node is changed in place, so these fields must match what create passes.
     */
    override fun update(node: cz0) {
        node.z = enabled
        node.B = block
    }

    /**
     * enabled is set before block runs, so block can read or override it.
     */
    override fun g(): cb5 {
        val config = cb5()
        config.n = enabled
        block(config)
        return config
    }

    /**
     * block is compared by identity, so a new lambda instance makes the elements unequal and
     * triggers update.
     */
    override fun equals(other: Any?): Boolean =
        this === other ||
            (other is ki &&
                enabled == other.enabled &&
                block === other.block)

    override fun hashCode(): Int = 31 * enabled.hashCode() + block.hashCode()
}
