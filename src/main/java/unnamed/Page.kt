package unnamed

/** One page of items plus whether more pages can be fetched. */
data class Page<T>(val items: List<T>, val page: Int, val hasMore: Boolean, val total: Long?)
