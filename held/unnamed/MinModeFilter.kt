package unnamed

import androidx.compose.ui.node.ModifierNodeElement

internal class MinModeFilter : ModifierNodeElement<SortOrderBuilder>() {
    override fun create(): SortOrderBuilder {
        val obj = SortOrderBuilder(0)
        obj.sortOrder = SortOrder.Min
        obj.minMode = true
        return obj
    }

    override fun update(node: SortOrderBuilder) {
        val obj = node
        obj.sortOrder = SortOrder.Min
        obj.minMode = true
    }

    /**
     * Combines the two fixed fields with the factor 31, so all instances hash the same.
     */
    override fun hashCode(): Int {
        val i = SortOrder.Min.hashCode()
        val i1 = i * 31 + true.hashCode()
        return i1
    }

    /**
     * Both fields are constants, so every MinModeFilter equals every other one and update
     * reapplies the same values.
     */
    override fun equals(other: Any?): Boolean {
        var differs = this !== other
        if (differs) {
            val firstNonNull = other as? MinModeFilter
            differs =
                if (firstNonNull == null) true else SortOrder.Min != SortOrder.Min
        }
        return !differs
    }
}
