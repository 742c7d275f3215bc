package unnamed

/** How the incoming tempo fits the audible one: the playback [rate] for it and the remaining [gap]. */
class TempoFit(val isBeatMatched: Boolean = false, val rate: Float = 1f, val gap: Float = 0f)

/** A single-deck segue: fade from [startSamples] over [fadeSeconds], [overlapSeconds] in all. */
class SegueSpec(val startSamples: Long, val fadeSeconds: Double, val overlapSeconds: Double, val fadeRatio: Float)
