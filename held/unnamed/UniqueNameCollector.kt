/*
 * Resolves the tag and every message entry through resolveHash, then passes the tag's result and
 * the other distinct resolved names to processBatch.
 */
package unnamed

class UniqueNameCollector(
    private val input: SetInfo,
    private val owner: IdentityScreenState,
) {
    suspend fun run() {
        // An unresolved tag ends the run with no batch sent.
        val key = owner.resolveHash(input.tag) ?: return
        val previous = input.message
        val raw = ArrayList<String?>()
        val names = previous.map { item ->
            owner.resolveHash(item)
        }
        names.forEach {
            if (it != null) raw.add(it)
        }
        val unique = raw.distinct()
        val others = unique.filter { it != key }
        owner.config.processBatch(key, ArrayList(others))
    }
}
