package com.garmetix.plugin.api

/**
 * One page of a provider's results, with whether more pages follow.
 */
data class PodcastPage<T>(
    val items: List<T>,
    val page: Int,
    val hasMore: Boolean,
    /** The provider's total result count, when it reports one. Null when the provider doesn't report it. */
    val total: Long? = null,
) {
    companion object {
        /**
         * Total is 0L, not null: an empty result reports a known count of zero, with no further
         * pages.
         */
        fun <T> empty(page: Int = 1) = PodcastPage<T>(emptyList(), page, false, 0L)
    }
}
