package unnamed

import java.util.Arrays

data class Timeline(
  val outputFrame: Long,
  val mixPosition: Double,
  val mixRendered: Long,
  val deckPositions: LongArray,
  /** Offset of the playback rate in parts per million. */
  val speed: Double,
  val lateCommands: Long,
) {
  /** A deck's position at an output frame, extrapolated from this timeline and scaled by [deck]. */
  fun extrapolateDeckPosition(deck: Double = 1.0, deckIndex: Int, atOutputFrame: Long): Double {
    val factor = speed / 1_000_000.0 + 1.0
    val virtualDelta = (atOutputFrame - outputFrame) * factor
    val mixPosAtFrame = mixPosition + virtualDelta
    val mix = mixRendered - mixPosAtFrame
    return deckPositions[deckIndex] - mix * deck
  }

  override fun toString(): String =
    "Timeline(outputFrame=$outputFrame, mixPosition=$mixPosition, mixRendered=$mixRendered, " +
      "deckPositions=${Arrays.toString(deckPositions)}$speed, lateCommands=$lateCommands)"
}
