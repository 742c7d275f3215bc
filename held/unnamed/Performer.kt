/*
 * Declares one suspending operation that runs against a Context and returns any result.
 */
package unnamed

interface Performer {
    suspend fun perform(ctx: Context): Any?
}
