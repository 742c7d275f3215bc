package unnamed

import android.graphics.Shader

/**
 * A [Brush] that can create a Shader given the size of the draw area.
 */
abstract class ShaderBrush : Brush() {
    var cachedShader: LongSetBuilder? = null
    // packed form of an unspecified size
    var cachedSize: Long = 9205357640488583168L

    override fun applyTo(alpha: Float, size: Long, p: GraphicsPaint) {
        val paint = p.nativePaint
        var localShader = cachedShader
        // The shader is rebuilt only when there is no holder or the size changed. The same size
        // reuses the cached shader.
        if (localShader == null || !SizeUtils.isEqual(
                cachedSize,
                size
            )
        ) {
            if (SizeUtils.isEmpty(size)) {
                // No usable size: drop the cached shader
                cachedShader = null
                cachedSize = 9205357640488583168L
                localShader = null
            } else {
                // The existing holder object is reused and only its shader is replaced.
                localShader = cachedShader ?: LongSetBuilder().also {
                    cachedShader = it
                }
                localShader.value = createShader(size)
                cachedShader = localShader
                cachedSize = size
            }
        }

        // While a shader draws, the paint color is reset to the default.
        if (PaintColors.INSTANCE.colorOf(paint) != ColorConstants.DEFAULT) p.applyColor(ColorConstants.DEFAULT)
        val shader = localShader?.value as Shader?
        if (p.shader != shader) p.applyShader(shader)
        // Paint alpha is 0..255, so 128 compares as about 0.502 against the requested fraction.
        // Each property is set only when it differs.
        if (paint.alpha.toFloat() / 255.0f != alpha) {
            p.applyAlpha(alpha)
        }
    }

    /**
     * Create a [Shader] for the brush that will get attached to the drawing operation.
     *
     * @param size the size from the drawing operation.
     */
    abstract fun createShader(size: Long): Shader
}
