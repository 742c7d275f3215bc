package unnamed

/** A stored state with the version it was read or written at (PackedIntValue passes its int). */
abstract class ResultWrapper2(@JvmField val version: Int)
