package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The click wheel under the home menu (SplashContent), scaled by [scale]: its top and bottom
 * buttons move the selection through [items] (onScrollUp/onScrollDown), its centre opens the
 * selected entry (onCenterPress); disabled when [enabled] is false.
 */
internal class WheelContent(
    private val nowPlaying: NowPlaying,
    private val enabled: Boolean,
    private val onScrollUp: () -> Unit,
    private val onScrollDown: () -> Unit,
    private val items: List<String>,
    onMusic: () -> Unit, onPlaylists: () -> Unit, onArtists: () -> Unit, onAlbums: () -> Unit, onSongs: () -> Unit,
    onShuffle: () -> Unit, onNowPlaying: () -> Unit, onSettings: () -> Unit, onSearch: () -> Unit,
    onFavorites: () -> Unit, onAbout: () -> Unit,
    private val selectedIndex: Int,
    private val onSelect: (Int) -> Unit,
    private val onCenterPress: () -> Unit,
    private val scale: Float,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        ComposeCalls.composeWith(composer) {
            val skin = PluginScreenCalls.key.current
            val wheel = (210 * scale).dp
            val button = (56 * scale).dp
            Box(Modifier.size(wheel).background(skin.wheel, CircleShape)) {
                StartScreenCalls.wheelButton(Modifier.align(Alignment.TopCenter).size(button), "Up", enabled && selectedIndex > 0, onScrollUp)
                StartScreenCalls.wheelButton(Modifier.align(Alignment.BottomCenter).size(button), "Down", enabled && selectedIndex < items.lastIndex, onScrollDown)
                StartScreenCalls.wheelButton(Modifier.align(Alignment.Center).size((84 * scale).dp), "Select", enabled, onCenterPress)
            }
        }
    }
}
