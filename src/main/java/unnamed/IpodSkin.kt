/*
 * Color set and shell material for one named skin, covering surfaces, text, progress, chips and
 * the click wheel.
 */
package unnamed

import androidx.compose.ui.graphics.Color

/**
 * material defaults to Aluminium and wheelAccent to the progress color, so skins that omit them
 * reuse those.
 */
internal data class IpodSkin(
    val id: String,
    val name: String,
    val blurb: String,
    val background: Color,
    val panel: Color,
    val raised: Color,
    val inset: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val icon: Color,
    val progress: Color,
    val progressTrack: Color,
    val chip: Color,
    val chipText: Color,
    val highlight: Color,
    val shadow: Color,
    val preview: Color,
    val material: ShellMaterial = ShellMaterial.Aluminium,
    val wheel: Color,
    val wheelCenter: Color,
    val wheelInk: Color,
    val wheelAccent: Color = progress,
)
