/*
 * Suspending three-argument function that packs its two lists and map, unchanged and in argument
 * order, into a Triple.
 */
package unnamed

class TripleCollector : suspend (List<*>, List<*>, Map<*, *>) -> Triple<List<*>, List<*>, Map<*, *>> {
    override suspend fun invoke(first: List<*>, second: List<*>, third: Map<*, *>): Triple<List<*>, List<*>, Map<*, *>> {
        return Triple(first, second, third)
    }
}
