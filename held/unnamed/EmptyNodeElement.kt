/*
 * Creates holders with no output; h releases any held output, then clears it; every instance
 * equals every other and hashes to 0.
 */
package unnamed

internal class EmptyNodeElement : fq3<OutputSurfaceHolder>() {
    override fun f(): OutputSurfaceHolder = OutputSurfaceHolder().apply {
        output = null
    }

    override fun h(node: OutputSurfaceHolder) {
        node.output?.let { node.releaseOutputHandle(it) }
        node.output = null
        node.output = null
    }

    override fun equals(other: Any?): Boolean = this === other || other is EmptyNodeElement

    override fun hashCode(): Int = 0
}
