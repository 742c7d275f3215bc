/*
 * Invokes the owner's fetchWithTimeout through an untyped suspend cast, passing null arguments and
 * 0L.
 */
package unnamed

class StateContinuation6(@JvmField val owner: TimeoutFetcher) {
    suspend fun run(): Any? = (kotlin.run<suspend (String, String, Long, suspend () -> Result<Any?>) -> Result<Any?>> { this.owner::fetchWithTimeout } as suspend (Any?, Any?, Long, Any?) -> Any?)(null, null, 0L, null)
}
