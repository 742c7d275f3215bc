/*
 * Replays a float animation from the start: invoking it in a coroutine scope sets cd to 0, then
 * eases it to 1 over durationMillis and suspends until it finishes.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/** Snaps [cd] back to 0, then animates it to 1 over [durationMillis]. */
class RestartAnimation(private val cd: Animatable<Float, *>, private val durationMillis: Int) {
    suspend operator fun CoroutineScope.invoke() {
        // Snapping first makes every call run the full 0-to-1 span, even if a previous run stopped
        // partway.
        cd.snapTo(0f)
        val spec = tween<Float>(durationMillis, easing = FastOutSlowInEasing)
        cd.animateTo(1f, spec)
    }
}
