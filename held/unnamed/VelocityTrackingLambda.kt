/*
 * Waits for a pointer event and updates a running tap count from the time and distance to the
 * previous change. A press whose button state passes the 0x21 mask, with no consumed pointers,
 * goes to the press handler. A release goes to the single-tap or multi-tap handler, but only when
 * a ticket is given.
 */
package unnamed

object MotionEventClassifierLambda {
    suspend fun track(
        input: FlutterJNI3,
        info: MotionInfo,
        digiPart: DigiPart,
        tic: Ticket3?
    ) {
        val event = Dispatcher3.awaitEvent(input)
        val config = info.config
        val previous = info.lastChange
        val current = event.pointers[0]

        // A tap extends the series only when it falls within both the timeout and the slop. For
        // example, a previous change at 100 ms and a current one at 250 ms with a 300 ms timeout
        // gives 150 < 300, so the distance is then checked.
        if (previous != null && current.uptimeMillis - previous.uptimeMillis < config.tapTimeoutMillis()) {
            val slop = ChatRenderer.touchSlop(config, previous.type)

            if (DelayValue.distance(DelayValue.minus(previous.position, current.position)) < slop) {
                info.tapCount++
            } else {
                info.tapCount = 1
            }
        } else {
            info.tapCount = 1
        }

        // This is stored after counting, so the next event is compared against this one.
        info.lastChange = current
        val isDown = PressDetection.isPressed(event)

        if (isDown && (event.buttonState and 0x21) != 0 && event.pointers.none { it.isConsumed() }) {
            Dispatcher3.handlePress(input, digiPart, info, event)
        } else if (!isDown) {
            // A release with no ticket is ignored.
            tic?.let {
                if (info.tapCount == 1) {
                    Dispatcher3.handleSingleTap(input, it, event)
                } else {
                    Dispatcher3.handleMultiTap(input, it, event, info.tapCount)
                }
            }
        }
    }
}
