/*
 * Updates a FloatRangeState when the new start or end differs from the stored one. It rebuilds the
 * animation from start to end with no initial velocity and flags the state as pending,
 * uninitialized and dirty.
 */
package unnamed

class UpdateRangeAction(val ordinal: Float?,
                        val ordinal2: FloatRangeState,
                        val ordinal3: Float?,
                        val callback: InfiniteRepeatableSpec
): () -> Unit {
    override fun invoke() {
        val e = ordinal2
        val bothChanged = ordinal != e.startValue
        val differenceChanged = ordinal3 != e.endValue
        // The values are nullable Floats compared with !=, so null against 0f counts as a change.
        if (bothChanged || differenceChanged) {
            e.startValue = ordinal
            e.endValue = ordinal3
            e.animation = AnimatedValue2(
                animation = callback,
                typeConverter = pairBrushA,
                initialValue = ordinal,
                targetValue = ordinal3,
                initialVelocity = null
            )
            e.source.pending.value = true
            e.initialized = false
            e.dirty = true
        }
    }

}
