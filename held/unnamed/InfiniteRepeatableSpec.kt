/*
 * Describes an animation that repeats forever with a repeat mode and a start delay, and vectorizes
 * by wrapping the vectorized inner animation in a repeating spec. Construction rejects a
 * zero-length inner animation, and equality and hashing use all three properties.
 */
package unnamed

class InfiniteRepeatableSpec<T>(
    val animation: DurationBasedAnimationSpec<T>,
    val repeatMode: RepeatMode,
    val startDelay: Long
) : Interceptor<T> {
    init {
        // An AnimationSpec2 passes if either its duration or its delay is nonzero, a TweenSpec
        // needs a nonzero config duration, and any other type passes.
        require(
            if (animation is AnimationSpec2<T>) {
            animation.durationMillis != 0 || animation.delayMillis != 0
        } else {
            animation !is TweenSpec || animation.config.durationMillis != 0
        }
        ) {
            "Animation to be infinitely repeated cannot have a 0-duration"
        }
    }

    override fun vectorize(converter: SnapshotPolicy): VectorizedAnimationSpec {
        return VectorizedInfiniteRepeatableSpec(
            animation.vectorize(converter),
            repeatMode,
            startDelay
        )
    }

    override fun equals(other: Any?): Boolean {
        if (other !is InfiniteRepeatableSpec<*>) return false
        // The repeat mode is compared by identity.
        return other.animation == animation && other.repeatMode === repeatMode &&
            other.startDelay == startDelay
    }

    override fun hashCode(): Int {
        return (animation.hashCode() * 31 + repeatMode.hashCode()) * 31 + startDelay.hashCode()
    }
}
