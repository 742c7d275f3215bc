/*
 * A fixed lookup from keys on the aliased converter object to starting float values: most are 1,
 * one is 0.01, and the two background entries are 0.4.
 */
package unnamed

import unnamed.VisibilityConverters as ButtonComposable

/** Default values, by key. */
internal object DefaultValues {

    val defaults = mapOf(
        ButtonComposable.pairBrushA to 1f,
        ButtonComposable.pairBrushB to 1f,
        ButtonComposable.pairBrushC to 1f,
        ButtonComposable.pairRenderD to 0.01f,
        ButtonComposable.pairBrushD to 1f,
        ButtonComposable.pairRenderA to 1f,
        ButtonComposable.pairRenderB to 1f,
        ButtonComposable.bgScale to 0.4f,
        ButtonComposable.bgGridLightness to 0.4f,
    )
}
