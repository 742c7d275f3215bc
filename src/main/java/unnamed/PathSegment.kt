package unnamed

/**
 * One segment of a vector path (ReflectiveQuadTo, RelativeReflectiveQuadTo). [kind] is what its
 * subclass passes: which control points the segment carries (1: a reflected quadratic's).
 */
abstract class PathSegment(@JvmField val kind: Int)
