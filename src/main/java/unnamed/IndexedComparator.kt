package unnamed

import com.garmetix.plugin.api.FeedEpisode

/** Kind 20: feed episodes newest first; undated episodes last, in feed order. */
class IndexedComparator(@Suppress("UNUSED_PARAMETER") kind: Byte) : Comparator<FeedEpisode> {
    override fun compare(a: FeedEpisode, b: FeedEpisode): Int =
        compareValues(b.publishedAtMs ?: Long.MIN_VALUE, a.publishedAtMs ?: Long.MIN_VALUE)
}
