package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The home menu's list (SplashContent): one row per entry, the selected one highlighted in the
 * skin's colours; a tap selects the row and opens its entry (the callbacks in the entries' order).
 */
internal class MenuListContent(
    private val items: List<String>,
    private val selectedIndex: Int,
    private val skin: IpodSkin,
    private val onScrollUp: () -> Unit,
    private val onScrollDown: () -> Unit,
    private val onSelect: (Int) -> Unit,
    onMusic: () -> Unit, onPlaylists: () -> Unit, onArtists: () -> Unit, onAlbums: () -> Unit, onSongs: () -> Unit,
    onShuffle: () -> Unit, onNowPlaying: () -> Unit, onSettings: () -> Unit, onSearch: () -> Unit,
    onFavorites: () -> Unit, onAbout: () -> Unit,
) : (LazyListScope) -> Unit {
    private val entries = listOf(onMusic, onPlaylists, onArtists, onAlbums, onSongs, onShuffle, onNowPlaying, onSettings, onSearch, onFavorites, onAbout)

    override fun invoke(scope: LazyListScope) {
        scope.itemsIndexed(items) { index, label ->
            val selected = index == selectedIndex
            Text(
                label,
                Modifier.fillMaxWidth()
                    .background(if (selected) skin.highlight else Color.Transparent)
                    .clickable { onSelect(index); entries.getOrNull(index)?.invoke() }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                color = if (selected) skin.chipText else skin.textPrimary,
                fontSize = 17.sp,
            )
        }
    }
}
