/*
 * Two coroutine bodies share one class. Code 0 animates a playback controller's offset to a point
 * built from two floats, and code 1 writes a switch value and two clamped numbers into a
 * preference editor. invoke calls create to get a fresh copy bound to the new completion, then
 * starts that copy with a successful Unit result. For code 0, flag serves as the resume label:
 * false means the animation has not started yet.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class SetRangeSuspendLambda : SuspendLambda, (Any?, Any?) -> Any? {

    constructor (
        state: PlaybackController,
        overrideVal: Float,
        minSpeed: Float,
        continuation: Continuation<Any?>?
    ) : super(2, continuation) {
        type = 0
        target = state
        first = overrideVal
        second = minSpeed
    }

    constructor (
        isEnabled: Boolean,
        currentDb: Float,
        maxDb: Float,
        continuation: Continuation<Any?>?
    ) : super(2, continuation) {
        type = 1
        flag = isEnabled
        first = currentDb
        second = maxDb
    }
    val type: Byte
    /**
     * For code 0, this holds the controller from the constructor; for code 1, it receives the
     * editor that is passed to create.
     */
    var target: Any? = null
    val first: Float
    val second: Float

    // Resume label for the first variant, the stored switch value for the second.
    var flag: Boolean = false

    override fun invoke(p1: Any?, p2: Any?): Any? = when (type.toInt()) {
        0 -> (create(p1 as CoroutineScope?, p2 as Continuation<*>)
            as SetRangeSuspendLambda).invokeSuspend(Result.success(Unit))
        else -> (create(p1 as PreferenceEditor?, p2 as Continuation<*>)
            as SetRangeSuspendLambda).invokeSuspend(Result.success(Unit))
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (type.toInt()) {
        0 -> {
            SetRangeSuspendLambda(
                target as PlaybackController,
                first,
                second,
                completion as Continuation<Any?>,
            )
        }
        else -> {
            // The editor is the value given to create, not a constructor argument.
            SetRangeSuspendLambda(
                flag,
                first,
                second,
                completion as Continuation<Any?>)
                .apply { target = value }
        }
    } as Continuation<Unit>

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (type.toInt()) {
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                if (flag) {
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val controller = target as PlaybackController
                    // The raw bits of first fill the upper 32 bits, and the raw bits of second
                    // fill the lower 32.
                    val packed = (first.toRawBits().toLong() shl 32) or
                        (second.toRawBits().toLong() and 0xFFFFFFFFL)
                    // Set before the call that may suspend, so a resumed run takes the first
                    // branch and only checks the result.
                    flag = true
                    // When animateTo suspends, the marker is returned so the caller waits; this
                    // object is resumed later.
                    if (OffsetAnimator.animateTo(controller.offsetState, packed, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            else -> {
                (target as PreferenceEditor).apply {
                    result.throwOnFailure()
                    set(PreferenceKeys.enabled, flag)
                    set(PreferenceKeys.level, first.coerceIn(0f, 1f))
                    set(PreferenceKeys.size, second.coerceIn(4f, 30f))
                }
                return Unit
            }
        }
    }
}
