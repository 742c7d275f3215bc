/*
 * Describes a clickable modifier by seven values and lets the Compose node system build a
 * ClickableNode with create or refresh an existing one with update. The system compares elements
 * through equals and hashCode to decide whether an update is needed, so both must cover the same
 * seven fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_TYPE_PARAMETER_BOUND")

package unnamed

import androidx.compose.foundation.ClickableNode as ElementNode
import androidx.compose.foundation.IndicationNodeFactory as NodeIndication
import androidx.compose.foundation.interaction.MutableInteractionSource as NodeValue
import androidx.compose.ui.node.ModifierNodeElement as fq3
import androidx.compose.ui.semantics.Role as RoleValue

internal class LayoutNodeElement(
    public val source: NodeValue?,
    public val indication: NodeIndication?,
    public val enabled: Boolean,
    public val interactive: Boolean,
    public val label: String?,
    public val role: RoleValue?,
    public val onClick: Function0<Unit>,
) : fq3<ElementNode>() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class must match exactly, so a subclass instance is never equal.
        if ((other != null && other.javaClass == LayoutNodeElement::class.java)) {
            val other1 = other as LayoutNodeElement
            return this.source == other1.source &&
                    this.indication == other1.indication &&
                    this.enabled == other1.enabled &&
                    this.interactive == other1.interactive &&
                    this.label == other1.label &&
                    this.role == other1.role &&
                    this.onClick === other1.onClick
        }
        return false
    }

    override fun create(): ElementNode {
        return ElementNode(source, indication, enabled, interactive, label, role, onClick)
    }

    override fun update(node: ElementNode) {
        node.update(source, indication, enabled, interactive, label, role, onClick)
    }

    /**
     * Folds each field in declaration order with multiplier 31; a null source, indication, label
     * or role adds 0.
     */
    override fun hashCode(): Int {
        val v1 = (source?.hashCode() ?: 0) * 31
        val v2 = HashUtil.mixBoolean(
            HashUtil.mixBoolean((v1 + (indication?.hashCode() ?: 0)) * 31, 31, enabled),
            31,
            interactive
        )
        val v3 = (v2 + (label?.hashCode() ?: 0)) * 31
        val v4 = (v3 + (role?.hashCode() ?: 0)) * 31
        return onClick.hashCode() + v4
    }
}
