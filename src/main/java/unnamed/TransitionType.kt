package unnamed

/** How one track hands over to the next. */
enum class TransitionType(val isBeatAligned: Boolean, val maxBars: Int, val fixedLength: Boolean) {
    /** Instant switch. */
    Cut(false, 0, true),
    /** Short fade out of one track into the next, no beat matching. */
    FadeThrough(false, 0, true),
    /** Beat-matched, bar-aligned overlap with a bass handoff. */
    RollingBlend(true, 16, false),
}
