/*
 * Maps a transition phase to a value for one SlotPair, with kind choosing the computation: 0 gives
 * a size, 1 a slide offset, and any other kind an alignment shift. The owner's enter and exit data
 * supply optional size-change and slide functions. Each is called with offset wrapped in a
 * DelayRequest, and a missing one falls back to offset or zero.
 */
package unnamed

class AnchorOffsetMapper(
    val owner: SlotPair,
    val offset: Long,
    val kind: Byte,
) : (TransitionPhase) -> Any {
    /**
     * Returns Any because kind 0 yields a DelayRequest, while every other kind yields a Packed.
     */
    override fun invoke(phase: TransitionPhase): Any = when (kind.toInt()) {
        // Size per phase: the enter or exit size change applied to the full size.
        0 -> DelayRequest(
            when (phase) {
                TransitionPhase.PreEnter ->
                    owner.enter.data.sizeChange?.size?.invoke(DelayRequest(offset))?.value ?: offset
                TransitionPhase.ShowResult -> offset
                TransitionPhase.PostExit ->
                    owner.exit.data.sizeChange?.size?.invoke(DelayRequest(offset))?.value ?: offset
            }
        )
        // Slide offset per phase; without an exit slide, PostExit keeps the fallback offset.
        1 -> Packed(
            if (phase == TransitionPhase.PostExit && owner.exit.data.slide == null) {
                owner.exitFallback.offset
            } else {
                val sCOff = owner.enter.data.slide?.slideOffset?.invoke(DelayRequest(offset))?.value ?: 0L
                val sAOff = owner.exit.data.slide?.slideOffset?.invoke(DelayRequest(offset))?.value ?: 0L
                when (phase) {
                    TransitionPhase.PreEnter -> sCOff
                    TransitionPhase.ShowResult -> 0L
                    TransitionPhase.PostExit -> sAOff
                }
            }
        )
        // Alignment shift while exiting, when the current and target alignments differ.
        else -> {
            var shift = 0L
            // The shift stays zero unless both alignments are non-null and unequal, and only
            // PostExit with an exit size change computes one.
            if (owner.currentAlignment != null && owner.targetAlignment() != null &&
                owner.currentAlignment != owner.targetAlignment()
            ) {
                when (phase) {
                    TransitionPhase.PreEnter, TransitionPhase.ShowResult -> Unit
                    TransitionPhase.PostExit -> {
                        val change = owner.exit.data.sizeChange
                        if (change != null) {
                            val full = offset
                            // The exit size change must have a size function here. gT is the
                            // exiting size within full, and each alignment places it left-to-right
                            // before combine merges the two positions.
                            val gT = change.size!!.invoke(DelayRequest(full)).value
                            val dT = owner.targetAlignment()!!.align(full, gT, gu2.Ltr)
                            val oT = owner.currentAlignment!!.align(full, gT, gu2.Ltr)
                            shift = Packed.combine(dT, oT)
                        }
                    }
                }
            }
            Packed(shift)
        }
    }
}
