package unnamed

object UnitStateKey : fq3<xp3>() {
    /**
     * Identity equality: this object matches only itself as a key.
     */
    override fun equals(other: Any?): Boolean = other === this
    override fun hashCode(): Int = System.identityHashCode(this)
    override fun f(): xp3 = UnitStateNode()
    override fun h(node: xp3) { node as UnitStateNode }
}
