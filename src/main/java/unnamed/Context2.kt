/*
 * Holds the state of a running transition: a target value, the segment it moves across, and a list
 * of timed animation entries and nested child transitions that it advances frame by frame. Content
 * snaps to a new target when idle and, while a change is pending, runs a frame loop that feeds
 * frame times into updateTime. updateTime steps every unfinished animation and every child whose
 * state lags behind, and calls finish once nothing is left moving. finish copies the reached value
 * back into the shared TransitionData and cascades to children, while animateTo and snapTo set new
 * targets and reset the animations.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import unnamed.Context2
import unnamed.Context2 as ParentContext
import unnamed.SegmentPair
import unnamed.SegmentPair as Segment
import unnamed.TransitionRunState as TransitionData

abstract class Context2(
        val transitionState: TransitionData,
        parent: ParentContext?,
        val label: String?
    ) {
        /**
         * Child transitions keep a link to their parent so that getRootStartTime can walk up to
         * the top of the tree.
         */
        val parent: Context2? = parent
        val currentValue = mutableStateOf(getCurrentState())
        private val initialValue = mutableStateOf<Any?>(null)
        val segmentState = mutableStateOf<Segment>(SegmentPair(getCurrentState(), getCurrentState()))
        private val playTimeNanos = mutableLongStateOf(0L)
        /**
         * Long.MIN_VALUE marks that no frame has been seen since the last start, finish or
         * animateTo; updateTime replaces it with the first frame time.
         */
        private val startTimeNanos = mutableLongStateOf(Long.MIN_VALUE)
        /**
         * Set by snapTo when no run is in progress, so that Content still starts its frame loop
         * even if the states happen to match.
         */
        private val isInitialized = mutableStateOf(false)
        private val animations = mutableStateListOf<AnimationEntry>()
        private val subTransitions = mutableStateListOf<Context2>()
        private val isRunning = mutableStateOf(false)

        init {
            derivedStateOf { getTotalDurationNanos() }
        }

        @Composable
        fun Content(targetState: Any?) {
            // While animateTo has marked this transition running, the target passed in is ignored
            // and nothing is snapped.
            if (!isRunningNow()) {
                snapTo(targetState)
                val pending = remember(this) {
                    // Pending when the shared current state lags behind currentValue, or when
                    // snapTo has just flagged a fresh start.
                    derivedStateOf { getCurrentState() != currentValue.value || isInitialized.value }
                }
                if (pending.value) {
                    val scope = rememberCoroutineScope()
                    // Drives the transition frame by frame while it is shown.
                    DisposableEffect(scope, this) {
                        val job = scope.launch {
                            while (isActive) {
                                withFrameNanos { frameTimeNanos -> updateTime(frameTimeNanos, false) }
                            }
                        }
                        // Cancelling on dispose stops the loop as soon as the composable leaves
                        // the composition or its keys change.
                        onDispose { job.cancel() }
                    }
                }
            }
        }

        /**
         * Takes the longest duration among the direct animations and, recursively, the child
         * transitions; with none at all it returns 0.
         */
        fun getTotalDurationNanos(): Long {
            var max = 0L
            for (animation in animations) {
                max = max.coerceAtLeast(animation.durationNanos.longValue)
            }
            for (transition in subTransitions) {
                max = max.coerceAtLeast(transition.getTotalDurationNanos())
            }
            return max
        }

        fun getCurrentState(): Any? {
            return transitionState.currentState.value
        }

        /**
         * Any animation entry at all counts, while a child only counts if it in turn has some.
         */
        fun hasAnimationsOrSubTransitions(): Boolean {
            for (animation in animations) {
                return true
            }
            for (transition in subTransitions) {
                if (transition.hasAnimationsOrSubTransitions()) {
                    return true
                }
            }
            return false
        }

        fun getRootStartTime(): Long {
            // Only the root's play time is returned; every child defers to its parent.
            return parent?.getRootStartTime() ?: playTimeNanos.longValue
        }

        fun getSegment(): Segment {
            return segmentState.value
        }

        fun isRunningNow(): Boolean {
            return isRunning.value
        }

        /**
         * When isRoot is true, each animation is sampled at its full duration so that it lands on
         * its end value. Otherwise the elapsed time is nanos minus the first frame time: for
         * example, a start at 1_000_000 and a frame at 17_000_000 sample at 16_000_000.
         */
        fun updateTime(nanos: Long, isRoot: Boolean) {
            val transitionRunning = transitionState.isRunning
            val start = startTimeNanos
            if (start.longValue == Long.MIN_VALUE) {
                start.longValue = nanos
                transitionState.isRunning.value = true
            } else if (!transitionRunning.value) {
                transitionRunning.value = true
            }
            isInitialized.value = false
            // Stays true only if every animation is finished and every child has caught up with
            // its own currentValue.
            var allDone = true
            for (animation in animations) {
                val finished = animation.isFinished
                if (!finished.value) {
                    val time = if (isRoot) animation.currentAnimation.durationNanos else nanos - start.longValue
                    animation.value = animation.currentAnimation.getValueFromNanos(time)
                    animation.velocity = animation.currentAnimation.getVelocityVectorFromNanos(time)
                    if (animation.currentAnimation.isFinishedFromNanos(time)) {
                        finished.value = true
                    }
                }
                if (!finished.value) {
                    allDone = false
                }
            }
            for (transition in subTransitions) {
                // A child is only stepped while it lags behind, and it is checked again afterward
                // because the step may have finished it.
                if (transition.currentValue.value != transition.getCurrentState()) {
                    transition.updateTime(nanos, isRoot)
                }
                if (transition.currentValue.value != transition.getCurrentState()) {
                    allDone = false
                }
            }
            if (allDone) {
                finish()
            }
        }

        fun finish() {
            startTimeNanos.longValue = Long.MIN_VALUE
            // Publishes the reached value as the shared current state, so that Content sees
            // nothing pending and stops driving frames.
            transitionState.currentState.value = currentValue.value
            if (parent == null) {
                playTimeNanos.longValue = 0L
            }
            transitionState.isRunning.value = false
            for (transition in subTransitions) {
                transition.finish()
            }
        }

        /**
         * Clears the start time first, so the next updateTime restarts timing from its own frame.
         */
        fun animateTo(targetState: Any?, targetValue: Any?) {
            startTimeNanos.longValue = Long.MIN_VALUE
            transitionState.isRunning.value = false
            // The update runs when this transition is not yet running or when either the state or
            // the value differs, so repeated calls with the same pair while running change nothing
            // here.
            if (!isRunningNow() || getCurrentState() != targetState || currentValue.value != targetValue) {
                if (getCurrentState() != targetState) {
                    transitionState.currentState.value = targetState
                }
                currentValue.value = targetValue
                isRunning.value = true
                segmentState.value = SegmentPair(targetState, targetValue)
            }
            // Running children are re-targeted at their own current pair, which resets their
            // timing and animations too.
            for (transition in subTransitions) {
                if (transition.isRunningNow()) {
                    transition.animateTo(transition.getCurrentState(), transition.currentValue.value)
                }
            }
            for (animation in animations) {
                animation.reset()
            }
        }

        /**
         * Does nothing when the target already equals currentValue, so repeated calls with the
         * same target are cheap.
         */
        fun snapTo(targetState: Any?) {
            if (currentValue.value != targetState) {
                // The segment runs from the value being left to the new target.
                segmentState.value = SegmentPair(currentValue.value, targetState)
                if (getCurrentState() != currentValue.value) {
                    transitionState.currentState.value = currentValue.value
                }
                currentValue.value = targetState
                // The fresh-start flag is raised only when no run has begun timing.
                if (startTimeNanos.longValue == Long.MIN_VALUE) {
                    isInitialized.value = true
                }
                for (animation in animations) {
                    animation.resetState.floatValue = -2f
                }
            }
        }

        override fun toString(): String {
            var result = "Transition animation values: "
            for (animation in animations) {
                result = "$result$animation, "
            }
            return result
        }
    }
