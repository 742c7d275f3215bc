package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Brush as BrushFactory

/** Colors and backdrop used by the game feature. */
internal data class GameTheme(
    val backdrop: BrushFactory,
    val light: Boolean,
    val text: Color,
    val textDim: Color,
    val chip: Color,
    val chipText: Color,
    val chipQuiet: Color,
    val chipQuietText: Color,
    val board: Color,
    val line: Color,
    val hole: Color,
    val players: List<Color>,
    val lightSquare: Color,
    val darkSquare: Color,
    val highlight: Color,
    val cardBack: List<Color>,
    val card: Color,
    val truth: Color,
    val dare: Color,
)
