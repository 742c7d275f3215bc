/*
 * Applies two track ranges to a ve4 via ve4.k; the second range's end is read from a shared IntRef
 * on each call.
 */
package unnamed

import kotlin.jvm.internal.Ref

class SpanApplier(
    @JvmField val firstTrack: we4,
    @JvmField val firstStart: Int,
    @JvmField val firstEnd: Int,
    @JvmField val secondTrack: we4,
    @JvmField val secondStart: Int,
    @JvmField val secondEnd: Ref.IntRef
) : Function1<ve4, Unit> {
    override fun invoke(ve: ve4) {
        ve4.k(ve, firstTrack, firstStart, firstEnd)
        val end = secondEnd.element
        ve4.k(ve, secondTrack, secondStart, end)
    }
}
