package unnamed

/** A transition's segment: the state it leaves and the state it heads for (Context2.getSegment). */
data class SegmentPair(val initialState: Any?, val targetState: Any?)
