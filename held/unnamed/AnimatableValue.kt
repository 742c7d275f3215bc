/*
 * Keeps a value of type T together with its vector form in internalState, and runs every animate
 * and snapTo call through the shared mutatorMutex. animate builds an AnimatedValue2 from the
 * current value, the target and the current velocity, then hands it to BoundedRunLambda. stop
 * clears the velocity and frame time without taking the mutex. The bound vectors are fixed in init
 * to infinite vectors whose dimension matches the converter's vector type.
 */
package unnamed

/**
 * Holds a value of type [T] that is animated through its [AnimationVector] form
 * and can be clamped to lower and upper bounds per dimension.
 */
class AnimatableValue<T, V : AnimationVector>(
    initialValue: T,
    val converter: TwoWayConverter<T, V>,
    val initialVelocity: V? = null
) {
    val internalState = AnimatedValue(converter, initialValue)
    val isRunning = mutableStateOf(false)
    val currentValue = mutableStateOf(initialValue)
    val mutatorMutex = MutexGuard()
    val velocityHolder = RetryPolicy<V>(initialVelocity)

    val minBoundsVector: V
    val maxBoundsVector: V
    val lowerBoundVector: V
    val upperBoundVector: V

    init {
        // The type of the velocity vector chooses the dimension, and any vector that is not 1D, 2D
        // or 3D gets the 4D infinity vector.
        minBoundsVector = when (internalState.velocityVector) {
            is Vector1D -> ClickableModifiers.negativeInfinity1D as V
            is Vector2D -> ClickableModifiers.negativeInfinity2D as V
            is Vector3D -> ClickableModifiers.negativeInfinity3D as V
            else -> ClickableModifiers.negativeInfinity4D as V
        }
        maxBoundsVector = when (internalState.velocityVector) {
            is Vector1D -> ClickableModifiers.positiveInfinity1D as V
            is Vector2D -> ClickableModifiers.positiveInfinity2D as V
            is Vector3D -> ClickableModifiers.positiveInfinity3D as V
            else -> ClickableModifiers.positiveInfinity4D as V
        }
        // The bounds start equal to the infinite defaults, so coerceInBounds returns its input
        // untouched while they stay that way.
        lowerBoundVector = minBoundsVector
        upperBoundVector = maxBoundsVector
    }

    /**
     * Converts the value to a vector and clamps each out-of-range component. For example, with
     * bounds 0 and 1 a component of 1.5 becomes 1.0. If nothing was clamped, the original input is
     * returned with no conversion back.
     */
    fun coerceInBounds(input: T): T {
        if (lowerBoundVector != minBoundsVector || upperBoundVector != maxBoundsVector) {
            val vector = converter.convertToVector(input)
            var hasChanged = false
            for (i in 0 until vector.size()) {
                if (vector.get(i) < lowerBoundVector.get(i) || vector.get(i) > upperBoundVector.get(i)) {
                    hasChanged = true
                    val newValue = vector.get(i).coerceIn(lowerBoundVector.get(i), upperBoundVector.get(i))
                    vector.update(newValue, i)
                }
            }
            return if (hasChanged) converter.convertFromVector(vector) else input
        }
        return input
    }

    fun stop() {
        with(internalState) {
            velocityVector.reset()
            // Long.MIN_VALUE marks that no frame time has been recorded.
            lastFrameTimeNanos = Long.MIN_VALUE
        }
        isRunning.value = false
    }

    fun getValue(): T {
        return internalState.valueState.value
    }


    suspend fun animate(target: T, specs: Interceptor<T, V> = velocityHolder): Any? {
        // The current velocity is turned into a T here and back into a vector below for
        // initialVelocity.
        val endCheckCallback = converter.convertFromVector(internalState.velocityVector)

        // The frame time is read before the mutex is entered, so it reflects the state at the
        // moment of the call.
        val currentTime = internalState.lastFrameTimeNanos

        val newSpec = AnimatedValue2(
            animation = specs,
            typeConverter = converter,
            initialValue = getValue(),
            targetValue = target,
            initialVelocity = converter.convertToVector(endCheckCallback)
        )

        return mutatorMutex.runInScope {
            BoundedRunLambda(
                scope = this@AnimatableValue,
                endCheckCallback = endCheckCallback,
                newSpec = newSpec,
                currentTime = currentTime,
            ).invoke()
        }
    }


    suspend fun snapTo(targetValue: T) {
        mutatorMutex.runInScope {
            SnapToLambda(this@AnimatableValue, targetValue).invoke()
        }
    }
}
