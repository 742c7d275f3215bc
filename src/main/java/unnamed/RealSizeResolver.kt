/*
 * Provides a size resolver that always returns the size it was built with, and compares and hashes
 * by that size so equal sizes make equal resolvers.
 */
package unnamed

import coil3.size.Size as DimensionPair
import coil3.size.SizeResolver

class RealSizeResolver(
    val size: DimensionPair
) : SizeResolver {
    override suspend fun size(): DimensionPair = size

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RealSizeResolver) return false
        if (size != other.size) return false
        return true
    }

    override fun hashCode(): Int {
        return size.hashCode()
    }

    override fun toString(): String = "RealSizeResolver(size=$size)"
}
