/*
 * A single-argument callback with two behaviours chosen by the constructor. Kind 0 draws the image
 * held in an ObjectRef, shifted by a cached offset. Kind 1 turns a byte count into a whole
 * percentage of amount and posts a progress event only when that percentage changes. The IntRef is
 * shared with the caller and keeps the last posted value between calls.
 */
package unnamed

import kotlin.jvm.internal.Ref

// [kind] 0 draws an image at an offset, 1 reports download progress in whole percent.
class ProgressLambda : Function1<Any?, Any?> {
    @JvmField
    val kind: Byte

    @JvmField
    val amount: Long

    @JvmField
    val sourceRef: Any?

    @JvmField
    val holder: Any?

    @JvmField
    val payload: Any?

    constructor(amount: Long, sourceRef: Ref.IntRef, holder: AudioFetcher, payload: EpisodeDto) {
        kind = 1

        this.amount = amount

        this.sourceRef = sourceRef

        this.holder = holder

        this.payload = payload
    }

    constructor(sourceRef: CachedValue, holder: Ref.ObjectRef<*>, amount: Long, payload: DrawOptions) {
        kind = 0

        this.sourceRef = sourceRef

        this.holder = holder

        this.amount = amount

        this.payload = payload
    }

    override fun invoke(p1: Any?): Any? = when (kind.toInt()) {
        0 -> drawTranslated(p1)

        else -> reportProgress(p1)
    }

    private fun drawTranslated(p1: Any?): Any? {
        val offset = sourceRef as CachedValue

        val image = holder as Ref.ObjectRef<*>

        val options = payload as DrawOptions

        val scope = p1 as DrawScope

        scope.prepare()

        val x = offset.x

        val y = offset.y

        val drawContext = scope.drawContext

        (drawContext.transformState.target as CanvasTransform).translate(x, y)

        // The reverse translate sits in finally, so the canvas is shifted back even if drawImage
        // throws.
        try {
            DrawHelpers.drawImage(scope, image.element as LayoutSpec, amount, 0L, 0.0F, options, 0, 890)
        } finally {
            (drawContext.transformState.target as CanvasTransform).translate(-x, -y)
        }

        return Unit
    }

    private fun reportProgress(p1: Any?): Any? {
        val lastPercent = sourceRef as Ref.IntRef

        val fetcher = holder as AudioFetcher

        val episode = payload as EpisodeDto

        // Integer division truncates. For example, amount 2000 and 500 bytes give 25. An amount of
        // 0 makes the Long division throw ArithmeticException.
        val percent = ((p1 as Long) * 100L / amount).toInt()

        // Posts only when the percentage changes; 25 is sent as the fraction 0.25.
        if (percent != lastPercent.element) {
            lastPercent.element = percent

            fetcher.events.post(TransferProgress(episode.id, percent / 100.0F, false))
        }

        return Unit
    }
}
