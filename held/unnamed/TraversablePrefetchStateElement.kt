/*
 * Carries one pw2 into an o66 node: f creates the node with it and h overwrites it on an existing
 * node. Equality and hashing depend on that state alone, so two elements holding equal states
 * compare equal.
 */
package unnamed

internal class TraversablePrefetchStateElement(
    val prefetchState: pw2
) : fq3() {

    override fun f(): xp3 {
        return o66().apply {
            z = prefetchState
        }
    }

    override fun h(node: xp3) {
        (node as o66).z = prefetchState
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TraversablePrefetchStateElement) return false

        return prefetchState == other.prefetchState
    }

    override fun hashCode(): Int {
        return prefetchState.hashCode()
    }

    override fun toString(): String {
        return "TraversablePrefetchStateModifierElement(" +
                "prefetchState=$prefetchState)"
    }
}
