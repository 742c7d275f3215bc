/*
 * Bundles a track title, rendering step and fraction as one ProgressStyle value.
 */
package unnamed

data class Rendering(
    val trackTitle: String,
    val step: RenderingStep,
    val fraction: Float,
) : ProgressStyle
