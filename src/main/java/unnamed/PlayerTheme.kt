package unnamed

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue

/** The player's theme: material colours of the chosen skin around the pages. */
internal object PlayerTheme {
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun provide(viewModel: MainViewModel, content: Any, composer: Composer, changed: Int) {
        val body = content as Function2<Composer, Int, Unit>
        ComposeCalls.composeWith(composer) {
            val skin by viewModel.skin.collectAsState()
            val colors = lightColorScheme(
                primary = skin.accent,
                // Filled buttons' labels and switch thumbs: the screen reads on the accent (which reads on it) in every scheme.
                onPrimary = skin.screenBackground,
                background = skin.backgroundStart,
                surface = skin.screenBackground,
                onSurface = skin.iconDock,
                // Cards lie on the skin's raised colour, as its fields and chips do.
                surfaceContainerHighest = skin.iconActive,
            )
            MaterialTheme(colorScheme = colors) { body.invoke(currentComposer, 0) }
        }
    }
}
