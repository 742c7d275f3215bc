package unnamed

import androidx.compose.ui.graphics.Color

/**
 * One colour scheme of the player shell (see ColorSchemes). Unless given, the shell is aluminium
 * and the accent matches backgroundEnd.
 */
data class ThemeColors(
    val id: String,
    val name: String,
    val subtitle: String,
    val swatch: Color,
    val iconActive: Color,
    val iconInactive: Color,
    val iconCenter: Color,
    val iconDock: Color,
    val iconMuted: Color,
    val backgroundStart: Color,
    val backgroundEnd: Color,
    val backgroundGlow: Color,
    val screenFrame: Color,
    val screenBackground: Color,
    val screenTint: Color,
    val headerSurface: Color,
    val headerText: Color,
    val shellMaterial: ShellMaterial = ShellMaterial.Aluminium,
    val deviceEdge: Color,
    val deviceBottomEdge: Color,
    val deviceHighlight: Color,
    val accent: Color = backgroundEnd,
)
