/*
 * Builds a one-argument function whose behavior is fixed by a mode byte. Every stored value is
 * kept as Any? and cast back on each call. In mode 0 the argument is a Long, passed to
 * Animator.update together with the current element of a shared object reference. In mode 1 the
 * argument is a draw scope: three brushes are drawn at positions that are fractions of the layer
 * size, shifted by waves derived from a clamped progress value, and each draw is wrapped in a
 * canvas save paired with a restore step.
 */
package unnamed

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import kotlin.math.sin

/**
 * Only the two constructors below choose the mode, so mode always matches the kinds of values
 * stored in the other fields.
 */
class ArcDrawLambda private constructor(
    val mode: Byte,
    val source: Any?,
    val paint: Any?,
    val scale: Float,
    val brush: Any?,
    val callback: Any?,
    ) : Function1<Any?, Any?> {

    /**
     * Mode 0: paint holds a Path2, brush an AnimatedValue, and callback a function later cast to
     * take Float.
     */
    constructor(
        source: Ref.ObjectRef<*>,
        scale: Float,
        paint: Path2,
        brush: AnimatedValue,
        callback: Function1<*, *>,
    ) : this(
        0,
        source,
        paint,
        scale,
        brush,
        callback,
    )

    /**
     * Mode 1: paint, brush and callback are the first, second and third brush, and source yields
     * the progress value on every draw.
     */
    constructor(
        source: Function0<*>,
        paint: Brush2,
        scale: Float,
        brush: Brush2,
        callback: Brush2,
    ) : this(
        1,
        source,
        paint,
        scale,
        brush,
        callback,
    )

    override fun invoke(arg: Any?): Any? {
        return when (mode.toInt()) {
            0 -> {
                val ref = source as Ref.ObjectRef<Shape2D>
                val path = paint as Path2
                val animated = brush as AnimatedValue
                val function = callback as Function1<Float, Unit>
                val longValue = arg as Long
                // The reference is read at call time, so a value assigned to it after construction
                // is the one that gets updated.
                val element = ref.element
                Animator.update(
                    element,
                    longValue,
                    scale,
                    path,
                    animated,
                    function,
                )
                Unit
            }
            else -> {
                // Three brushes drawn at offsets that sway with the clamped progress from source.
                val function = source as Function0<Number>
                val firstBrush = paint as Brush2
                val drawScale = scale
                val secondBrush = brush as Brush2
                val thirdBrush = callback as Brush2
                val drawScope = arg as DrawScope2
                // Progress is clamped to 0..1 and mapped to 0..π. At 0.5, wave is 1, slowWave is
                // about 0.972 and level is 1.0. At 0 or 1, wave is about 0 and level is 0.76.
                val angle =
                    Math.PI.toFloat() * function.invoke().toFloat().coerceIn(0.0f, 1.0f)
                val wave = sin(angle)
                val slowWave = sin(angle * 0.85f)
                val level = 0.24f * wave + 0.76f

                val scope1 = drawScope.drawContext()
                val savedSize1 = scope1.size()
                scope1.canvas().save()
                try {
                    val layer = scope1.transform as LayerRef
                    val holder = layer.context as BindingHolder
                    // The size Long packs two Float bit patterns: the high 32 bits are the width
                    // and the low 32 bits the height. With width 1000 at progress 0.5, x is about
                    // 258.3.
                    layer.translate(
                        (0.2f + 0.06f * slowWave) *
                            Float.fromBits((holder.size() shr 32).toInt()),
                        0.2f *
                            Float.fromBits((holder.size() and 4294967295L).toInt()),
                    )
                    DrawScope2.drawWithDefaults(
                        drawScope,
                        firstBrush,
                        drawScale,
                        0L,
                        level,
                        null,
                        112,
                    )
                    Unit
                } catch (t: Throwable) {
                    // On failure, the saved state is put back before rethrowing, while the normal
                    // path restores the canvas and size just below.
                    Strings.restoreTransform(scope1, savedSize1)
                    throw t
                }
                scope1.canvas().restore()
                scope1.setSize(savedSize1)

                val scope2 = drawScope.drawContext()
                val savedSize2 = scope2.size()
                scope2.canvas().save()
                try {
                    val layer = scope2.transform as LayerRef
                    val holder = layer.context as BindingHolder
                    layer.translate(
                        (0.78f - 0.05f * slowWave) *
                            Float.fromBits((holder.size() shr 32).toInt()),
                        (0.31f + 0.025f * wave) *
                            Float.fromBits((holder.size() and 4294967295L).toInt()),
                    )
                    DrawScope2.drawWithDefaults(
                        drawScope,
                        secondBrush,
                        drawScale,
                        0L,
                        level,
                        null,
                        112,
                    )
                    Unit
                } catch (t: Throwable) {
                    Strings.restoreTransform(scope2, savedSize2)
                    throw t
                }
                scope2.canvas().restore()
                scope2.setSize(savedSize2)

                val scope3 = drawScope.drawContext()
                val savedSize3 = scope3.size()
                scope3.canvas().save()
                try {
                    val layer = scope3.transform as LayerRef
                    val holder = layer.context as BindingHolder
                    layer.translate(
                        (0.4f + 0.07f * slowWave) *
                            Float.fromBits((holder.size() shr 32).toInt()),
                        0.47f *
                            Float.fromBits((holder.size() and 4294967295L).toInt()),
                    )
                    // The third brush uses 80% of level, so 0.8 at progress 0.5 and about 0.608 at
                    // either end.
                    DrawScope2.drawWithDefaults(
                        drawScope,
                        thirdBrush,
                        drawScale,
                        0L,
                        level * 0.8f,
                        null,
                        112,
                    )
                    Unit
                } finally {
                    // Here the restore runs in finally, on both the normal and the failing path.
                    Strings.restoreTransform(scope3, savedSize3)
                }
                Unit
            }
        }
    }
}
