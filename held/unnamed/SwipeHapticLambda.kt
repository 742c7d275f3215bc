package unnamed

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Follows one press on the round control.
 *
 * A press that lands within half of [threshold] of the center counts as a center tap;
 * any other press picks a swipe direction from its angle around the center. While the
 * pointer stays down, moving it around the center (after at least [minDistance] of
 * travel) reports rotation steps of 15° to [SwipeConfig.onRotate], each with a haptic
 * tick; fast rotation is accelerated when enabled. On release, the center or swipe
 * action runs unless rotation took over.
 */
internal suspend fun GestureEventScope.swipeHaptic(
    config: MutableStateHolder<SwipeConfig>,
    threshold: Float,
    minDistance: Float,
    view: Holder<View>,
    out: MutableStateHolder<Boolean>,
    ph: PerformHapticFeedback,
    scope: CoroutineScope,
) {
    val tracked = awaitPress(false, Dispatch.Initial)
    val qActualSize = layout.size
    // Radius of the control: half of its width
    val maxDistance = (qActualSize shr 32).toInt() / 2f
    // Packed center of the control
    val center = (maxDistance.toRawBits().toLong() shl 32) or
        (((qActualSize and 0xffffffffL).toInt() / 2f).toRawBits().toLong() and 0xffffffffL)

    val swipeStartDelta = DelayValue.difference(tracked.position, center)
    val swipeStartDistance = DelayValue.distance(swipeStartDelta)

    // Outside the radius the press is left unconsumed, so other handlers still receive it.
    if (swipeStartDistance > maxDistance) {
        // The press landed outside the control.
        return
    }

    tracked.consume()

    // A press near the center is a center tap rather than a swipe
    val previewOnly = swipeStartDistance <= toPixels(threshold) / 2f
    val startX = Float.fromBits((swipeStartDelta shr 32).toInt())
    val startY = Float.fromBits((swipeStartDelta and 0xffffffffL).toInt())
    val swipeDirection: SwipeDirection? = if (previewOnly) {
        null
    } else {
        // Screen y grows downward, so a positive angle points down: delta (0, 10) gives π/2, which
        // is Bottom. Exactly π/4 counts as Bottom, and ±π falls to Left.
        val angle = atan2(startY, startX).toDouble()
        when {
            angle >= -PI / 4 && angle < PI / 4 -> SwipeDirection.Right
            angle >= PI / 4 && angle < 3 * PI / 4 -> SwipeDirection.Bottom
            angle >= -3 * PI / 4 && angle < -PI / 4 -> SwipeDirection.Top
            else -> SwipeDirection.Left
        }
    }

    if (previewOnly) {
        out.value = true
    } else {
        scope.launch {
            ph.Selection(swipeDirection, checkRequest = true)
        }
    }

    var postStartAngle = atan2(startY, startX)
    var speedMeasureTime = tracked.time
    var accumulatedPreDistance = 0f
    var ascending = false
    var accumulatingRampTime = 0f
    var released = false

    while (true) {
        // If the pointer vanishes from the event, released stays false and no action runs.
        val tracked0 = awaitEvent(Dispatch.Initial)
            .pointers
            .firstOrNull { it.pointerId == tracked.pointerId } ?: break

        val eventTime = tracked0.time
        tracked0.consume()

        if (!tracked0.isDown) {
            released = true
            break
        }

        // Without onRotate, moves are only consumed, and the release still fires the tap or swipe
        // action.
        val postEffect = config.value.onRotate ?: continue

        val tracked0Delta = DelayValue.difference(tracked0.position, center)
        accumulatedPreDistance += DelayValue.distance(
            DatabaseUtil.movement(tracked0, false)
        )

        val tracked0DeltaX = Float.fromBits((tracked0Delta shr 32).toInt())
        val tracked0DeltaY = Float.fromBits((tracked0Delta and 0xffffffffL).toInt())
        val distanceFromCenter = hypot(tracked0DeltaX, tracked0DeltaY)

        // Within 22% of the radius, the angle only tracks the pointer, so jitter near the center
        // never counts as rotation.
        if (distanceFromCenter < 0.22f * maxDistance) {
            // Too close to the center for a stable angle; just follow it.
            postStartAngle = atan2(tracked0DeltaY, tracked0DeltaX)

            continue
        }

        val currentAngle = atan2(tracked0DeltaY, tracked0DeltaX)
        // Wraps the change into [-π, π], so crossing the seam stays small: from 3.1 to -3.1 gives
        // about 0.083, not -6.2.
        val changedAngle = (currentAngle - postStartAngle).let { delta ->
            when {
                delta > PI -> delta - 2.0f * PI.toFloat()
                delta < -PI -> delta + 2.0f * PI.toFloat()
                else -> delta
            }
        }

        if (!ascending) {
            // Until rotation starts, the baseline follows the pointer, so angle swept before the
            // threshold is discarded. Center taps never rotate.
            if (previewOnly || accumulatedPreDistance < minDistance) {
                postStartAngle = currentAngle

                continue
            }

            // The pointer has travelled far enough: rotation takes over from the swipe.
            scope.launch {
                ph.Toggle()
            }

            ascending = true
        }

        accumulatingRampTime += changedAngle
        // At least 1 avoids division by zero when events share a timestamp.
        val timespan = (eventTime - speedMeasureTime).coerceAtLeast(1L)

        // One step per 15° (0.2617994 rad) of accumulated rotation
        while (abs(accumulatingRampTime) >= 0.2617994f) {
            val rampDirectionX = if (accumulatingRampTime > 0) 1 else -1
            // The remainder carries over: 0.6 rad gives two steps and keeps 0.0764.
            accumulatingRampTime -= rampDirectionX * 0.2617994f
            // Uses the whole event's angle change. For example, 0.2 rad over 10 gives 20, which
            // sends ±4 per step when acceleration is on.
            val velocity =
                abs(changedAngle) * 1000f /
                        timespan.toFloat()

            fun postVelocityEstimate(velocity: Float): Int =
                with(config.value) {
                    when {
                        accelerateRotation && velocity > 16f -> 4
                        accelerateRotation && velocity > 10f -> 2
                        else -> 1
                    } * rampDirectionX
                }

            postEffect(postVelocityEstimate(velocity))

            view.value.performHapticFeedback(
                if (Build.VERSION.SDK_INT >= 34) {
                    27
                } else {
                    HapticFeedbackConstants.CLOCK_TICK
                }
            )
        }

        postStartAngle = currentAngle
        speedMeasureTime = eventTime
    }

    out.value = false

    scope.launch {
        ph.Tick(cancelDecay = true)
    }

    // The action runs only on a real release with no rotation.
    if (released && !ascending) {
        view.value.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)

        config.value.run {
            if (previewOnly) {
                onCenter
            } else {
                when (swipeDirection) {
                    SwipeDirection.Top -> if (topEnabled) onTop else null
                    SwipeDirection.Left -> onLeft
                    SwipeDirection.Right -> onRight
                    SwipeDirection.Bottom -> onBottom
                    else -> null
                }
            }
        }?.invoke()
    }
}
