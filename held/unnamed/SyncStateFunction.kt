/*
 * Copies a value between an owner TreeNode and a visited node. Kind 0 pushes the owner's
 * localValue down, and any other kind pulls the node's localValue up.
 */
package unnamed

class SyncStateFunction(
    val owner: TreeNode,
    val where: Byte,
) : (m66) -> Any? {

    override fun invoke(node: m66): Any? = when (where) {
        0 -> {
            val child = node as TreeNode
            // The callback fires only on an actual change, so a repeated pass with the same value
            // stays silent.
            if (child.effectiveValue != owner.localValue) {
                child.effectiveValue = owner.localValue
                child.onEffectiveValueChanged()
            }
            l66.SkipSubtreeAndContinueTraversal
        }
        else -> {
            (node as TreeNode)
            owner.effectiveValue = node.localValue
            false
        }
    }
}
