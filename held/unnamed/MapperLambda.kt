/*
 * One class stands in for many single-argument functions, with the kind byte selecting the
 * behaviour. The companion holds one shared instance for each kind from 0 to 16, all of arity 1.
 * Each branch casts its argument, so an argument of the wrong type throws ClassCastException.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class MapperLambda(
    @JvmField val kind: Byte,
    arity: Int,
) : Lambda<Any?>(arity), Function1<Any?, Any?> {
    /**
     * Kind 16, or any kind outside 0 to 15, takes the else branch.
     */
    override fun invoke(value: Any?): Any? = when (kind.toInt()) {
        0 -> {
            value as ContentTransitionScope
            // Kind 0 fades in and scales in from 0.92, both over 220 ms. Its exit fades out over
            // 90 ms.
            val enter = EnterExitTransitions.fadeIn(AnimationSpecs.tween(220, 4, null), 2)
                .plus(EnterExitTransitions.scaleIn(AnimationSpecs.tween(220, 4, null), 0.92f, 4))
            val exit = EnterExitTransitions.fadeOut(AnimationSpecs.tween(90, 6, null), 2)
            TransitionPair(enter, exit)
        }
        1 -> value
        // Kind 2 only checks the argument's type and yields null, meaning no transition.
        2 -> {
            value as ContentTransitionScope
            null
        }
        // Kinds 3 and 4 behave the same way and return the argument as a Boolean.
        3 -> value as Boolean
        4 -> value as Boolean
        5 -> {
            // Kind 5 converts the color into the animation color space first. It then orders the
            // channels alpha, red, green, blue in the vector.
            val converted = ColorValue.convert((value as ColorValue).packedValue, ColorSpaces.animationSpace)
            val red = ColorValue.red(converted)
            val green = ColorValue.green(converted)
            val blue = ColorValue.blue(converted)
            val alpha = ColorValue.alpha(converted)
            Vector4(alpha, red, green, blue)
        }
        // Kind 6 pairs the color-to-vector mapper with a ColorLambda bound to the given color
        // space, so both directions of the conversion share one space.
        6 -> VectorConverter(colorToVector, ColorLambda(2, value as ColorSpace))
        7 -> {
            // Kind 7 unpacks the high 32 bits as the first float and the low 32 bits as the
            // second. Kind 8 reverses this through FloatPacking.pack.
            val packed = (value as PackedFloatPair).packedValue
            Vector2(Float.fromBits((packed shr 32).toInt()), Float.fromBits((packed and 0xffffffffL).toInt()))
        }
        8 -> {
            val vector = value as Vector2
            PackedFloatPair(FloatPacking.pack(vector.v1, vector.v2))
        }
        9 -> {
            value as TransitionSegment
            AnimationSpecs.spring(0.0f, 0.0f, null, 7)
        }
        // Kinds 10 to 13 only require a Number argument and always return 0.
        10 -> {
            (value as Number).toInt()
            0
        }
        11 -> {
            (value as Number).toInt()
            0
        }
        12 -> {
            (value as Number).toInt()
            0
        }
        13 -> {
            (value as Number).toInt()
            0
        }
        // Kind 14 ignores the pair after checking its type and returns a zero vector.
        14 -> {
            value as PackedIntPair
            PackedIntVector(0L)
        }
        15 -> value as PackedIntPair
        else -> {
            value as TransitionSegment
            EnterExitTransitions.defaultSpec
        }
    }

    companion object {
        @JvmField val fadeScaleTransform = MapperLambda(0, 1)
        @JvmField val identity = MapperLambda(1, 1)
        @JvmField val noTransform = MapperLambda(2, 1)
        @JvmField val booleanIdentity = MapperLambda(3, 1)
        @JvmField val booleanPassThrough = MapperLambda(4, 1)
        @JvmField val colorToVector = MapperLambda(5, 1)
        @JvmField val colorConverter = MapperLambda(6, 1)
        @JvmField val floatPairToVector = MapperLambda(7, 1)
        @JvmField val vectorToFloatPair = MapperLambda(8, 1)
        @JvmField val defaultSpring = MapperLambda(9, 1)
        @JvmField val constantZero = MapperLambda(10, 1)
        @JvmField val constantZeroSecond = MapperLambda(11, 1)
        @JvmField val constantZeroThird = MapperLambda(12, 1)
        @JvmField val constantZeroFourth = MapperLambda(13, 1)
        @JvmField val zeroIntVector = MapperLambda(14, 1)
        @JvmField val intPairIdentity = MapperLambda(15, 1)
        @JvmField val defaultSegmentSpec = MapperLambda(16, 1)
    }
}
