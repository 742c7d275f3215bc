package unnamed

// Default equality for async image models: image requests are compared field by field, anything else by equals.
object AsyncImageModelEqualityDelegate {

    /**
     * Returns `true` if [a] and [b] are equivalent.
     */
    fun isEquivalent(a: Any?, b: Any?): Boolean {
        if (a === b) return true
        // Two image requests are equivalent only when every listed field matches; width and height
        // are compared by reference.
        return if (a is ImageRequest && b is ImageRequest) {
            a.context == b.context &&
                a.source == b.source &&
                a.cacheKey == b.cacheKey &&
                a.options == b.options &&
                a.errorDrawable == b.errorDrawable &&
                a.listener == b.listener &&
                a.width === b.width &&
                a.height === b.height
        } else {
            a == b
        }
    }

    /**
     * Returns the hash code for [data].
     */
    fun hashCodeOf(data: Any?): Int {
        // Hashes the same fields that isEquivalent compares, so equivalent requests hash alike; a
        // null cache key or error drawable counts as 0.
        return if (data is ImageRequest) {
            var result = data.context.hashCode()
            result = 31 * result + data.source.hashCode()
            result = 31 * result + (data.cacheKey?.hashCode() ?: 0)
            result = 31 * result + data.options.hashCode()
            result = 31 * result + (data.errorDrawable?.hashCode() ?: 0)
            result = 31 * result + data.listener.hashCode()
            result = 31 * result + data.width.hashCode()
            result = 31 * result + data.height.hashCode()
            result
        } else {
            // A null model hashes to 0.
            data?.hashCode() ?: 0
        }
    }

    override fun toString(): String = "AsyncImageModelEqualityDelegate.Default"
}
