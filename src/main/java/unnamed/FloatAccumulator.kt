/*
 * Adds each delta to a running total after passing it through the block.
 */
package unnamed

class FloatAccumulator(
    val slot: Int,
    val block: suspend (Float) -> Float
) {
    var total: Float = 0f

    suspend fun accumulate(delta: Float) {
        val amount = block(delta)
        total += amount
    }
}
