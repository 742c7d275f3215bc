package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.foundation.lazy.LazyListState as PlayerLayout
import unnamed.IpodSkin as Skin
import unnamed.MainViewModel as PlayerViewModel

/**
 * The body of one root page (PlayerScreen's crossfade content): nothing while the profile loads,
 * the welcome page (WelcomeNameContent) until a name is saved, then the home menu (SplashContent)
 * or the screen one of its entries opened. sharedState is the message shown, extraState the open
 * screen.
 */
internal class PlayerPageContent(
    private val viewModel: PlayerViewModel,
    private val layout: PlayerLayout,
    private val skin: Skin,
    private val sharedState: State<*>,
    private val extraState: State<*>,
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(page: Any?, composer: Any?, changed: Any?): Any? {
        ComposeCalls.composeWith(composer as Composer) { Page(page as PlayerPage) }
        return Unit
    }

    @Composable
    private fun Page(page: PlayerPage) {
        when (page) {
            PlayerPage.Loading -> Unit
            PlayerPage.ReadError -> Text(sharedState.value as String? ?: "")
            PlayerPage.Welcome -> Welcome()
            PlayerPage.Player -> Screen(extraState.value as Destination?)
        }
    }

    /** The home menu, or the screen one of its entries (or an intent) opened; back returns to the menu. */
    @Composable
    private fun Screen(destination: Destination?) {
        // Now Playing goes back to the page it was opened from (MenuActionReference kind 8).
        if (destination != null) BackHandler { if (destination == PlayerViewModel.NOW_PLAYING) viewModel.restoreSource() else viewModel.open(null) }
        when (destination) {
            null -> Home()
            MenuDestination("Music") -> LibraryScreen(viewModel, skin, "Music")
            MenuDestination("Playlists") -> LibraryScreen(viewModel, skin, "Playlists")
            MenuDestination("Artists") -> LibraryScreen(viewModel, skin, "Artists")
            MenuDestination("Albums") -> LibraryScreen(viewModel, skin, "Albums")
            MenuDestination("Genres") -> LibraryScreen(viewModel, skin, "Genres") // nowplay: MenuActionReference kind 20
            MenuDestination("Songs") -> LibraryScreen(viewModel, skin, "Songs")
            MenuDestination("Shuffle") -> ShuffleScreen(viewModel, skin)
            MenuDestination("Favorites") -> LibraryScreen(viewModel, skin, "Favorites")
            MenuDestination("About") -> LibraryScreen(viewModel, skin, "About")
            MenuDestination("Search") -> LibraryScreen(viewModel, skin, "Search")
            MenuDestination("Podcasts") -> PodcastsPage(viewModel, skin) // media
            MenuDestination("Now Playing") -> NowPlayingScreen(viewModel, skin) // nowplay
            MenuDestination("Settings") -> SettingsPage(viewModel, skin) // settings
            CoDestination -> CoScreen(skin) { viewModel.open(null) } // co
            UpdateDestination -> UpdatePage(viewModel, skin) // settings
            PasteLinkDestination -> PasteLinkPage(viewModel, skin) // paste
            YouTubeDestination -> YouTubePage(viewModel, skin) // youtube
            else -> Unit // media, plug: podcasts, packages
        }
    }

    @Composable
    private fun Welcome() {
        val name = remember { mutableStateOf("") }
        val focused = remember { mutableStateOf(false) }
        val controller = remember { Animatable(0f) }
        val message by viewModel.message.collectAsState()
        // The page's entrance: its parts fade in as the controller runs from 0 to 1.
        LaunchedEffect(controller) { controller.animateTo(1f) }
        // On the skin's panel, as the other pages, where its texts read.
        BoxWithConstraints(StartScreenCalls.skinned(Modifier.fillMaxSize().padding(horizontal = 18.dp, vertical = 10.dp), skin, 20f)) {
            WelcomeNameContent(skin, controller, false, { viewModel.saveName(name.value) }, message, name, name.value.isBlank(), focused)
                .invoke(this, currentComposer, 0)
        }
    }

    @Composable
    private fun Home() {
        val selected = remember { mutableIntStateOf(0) }
        // media: the podcasts tab shows while an enabled plugin has the "podcasts" capability; its row opens it.
        val podcasts by viewModel<EpisodePlayerViewModel>().isLoading.collectAsState()
        val entries = if (podcasts) HOME_ENTRIES + "Podcasts" else HOME_ENTRIES
        val open = { i: Int -> viewModel.open(MenuDestination(entries[i])) }
        val entry = { name: String -> { viewModel.open(MenuDestination(name)) } }
        // nowplay: what the view model says (a share without a link, a refused import) shows over the menu.
        val message by viewModel.message.collectAsState()
        // The menu's now-playing row shows the track the player holds.
        val now by viewModel.playbackPreferences.nowPlayingFlow.collectAsState()
        Column(Modifier.fillMaxSize()) {
            message?.let { Text(it, Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 6.dp), skin.textPrimary, fontSize = 14.sp) }
            BoxWithConstraints(Modifier.fillMaxWidth().weight(1f)) {
                SplashContent(
                    skin, layout,
                    { selected.intValue = (selected.intValue - 1).coerceAtLeast(0) },
                    { selected.intValue = (selected.intValue + 1).coerceAtMost(entries.lastIndex) },
                    entries, selected.intValue, { i: Int -> selected.intValue = i; if (entries[i] == "Podcasts") open(i) },
                    entry("Music"), entry("Playlists"), entry("Artists"), entry("Albums"), entry("Songs"), entry("Shuffle"),
                    entry("Now Playing"), entry("Settings"), entry("Search"), entry("Favorites"), entry("About"),
                    now, true, { open(selected.intValue) },
                ).invoke(this, currentComposer, 0)
            }
        }
    }

    companion object {
        /** The home menu's entries, in the order of SplashContent's callbacks. */
        val HOME_ENTRIES = listOf("Music", "Playlists", "Artists", "Albums", "Songs", "Shuffle", "Now Playing", "Settings", "Search", "Favorites", "About")
    }
}
