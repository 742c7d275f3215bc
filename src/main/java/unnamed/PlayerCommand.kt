package unnamed

/**
 * A transport command PlaylistPlayer forwards to its [CommandSink] instead of acting on the engine
 * (while another party, such as a linked leader, drives playback).
 */
sealed class PlayerCommand

object PreviousCommand : PlayerCommand()
object NextCommand : PlayerCommand()
object PlayCommand : PlayerCommand()
object PauseCommand : PlayerCommand()
data class SeekCommand(val positionMs: Long) : PlayerCommand()

/** Receives the forwarded commands. */
typealias CommandSink = (Any) -> Any?
