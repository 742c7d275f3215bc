package unnamed

/**
 * Player state. Positions and duration are in milliseconds.
 */
public data class PlaybackState3(
  public val id: String? = null,
  public val playing: Boolean = false,
  public val positionMs: Long = 0L,
  public val durationMs: Long = 0L,
  public val speed: Float = 1.0f,
) {
  /**
   * Prints "State" rather than the class name.
   */
  override fun toString(): String =
      "State(id=$id, playing=$playing, positionMs=$positionMs, durationMs=$durationMs, speed=$speed)"
}
