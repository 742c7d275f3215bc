/*
 * Runs one suspend action on the owner chosen by kind: kinds 0 to 3 call one owner method each and
 * return Unit, kind 4 returns acceptBi from the connection, and any other kind returns readFrame.
 */
package unnamed

import unnamed.CoLink as Connection2

class ConnectionTask(
    val owner: Connection2,
    val kind: Byte,
) {
    suspend operator fun invoke(): Any? = when (kind.toInt()) {
        0 -> {
            owner.pumpIncoming()
            Unit
        }
        1 -> {
            owner.datagramLoop()
            Unit
        }
        2 -> {
            owner.pollPaths()
            Unit
        }
        3 -> {
            owner.acceptStreams()
            Unit
        }
        4 -> owner.connection.acceptBi()
        else -> owner.readFrame()
    }
}
