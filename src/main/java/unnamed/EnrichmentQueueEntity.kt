package unnamed

/** A row of enrichment_queue: one pending lyrics or metadata job for a content hash. */
class EnrichmentQueueEntity(
    @JvmField val id: Long,
    @JvmField val contentHash: String,
    @JvmField val taskKind: String,
    @JvmField val priority: Int,
    @JvmField val enqueuedAt: Long,
) {
    fun key(): String = contentHash
    fun value(): String = taskKind
    fun kind(): Int = priority
}
