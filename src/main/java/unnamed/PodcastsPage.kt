package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * The podcasts tab (the shell's "Podcasts" destination): ShowListScreenContent over the
 * activity's EpisodePlayerViewModel. Back leaves a pushed screen, then the tab.
 */
@Composable
internal fun PodcastsPage(main: MainViewModel, skin: IpodSkin) {
    val vm: EpisodePlayerViewModel = viewModel()
    val state by vm.homeScreen.collectAsState()
    val label by vm.nowPlayingLabel.collectAsState()
    val navigator = rememberLazyListState()
    val selection = remember(state.type) { mutableIntStateOf(0) }
    val back = { if (!vm.popBackStack()) main.open(null) }
    val nowPlaying = { main.open(MenuDestination("Now Playing")) }
    val more = {
        val screen = vm.backStack.value.last()
        if (screen == SearchScreen) vm.loadSearchResults() else vm.loadScreen(screen)
    }
    BackHandler(onBack = back)
    // A new list for new rows: in the tests, a list composed empty did not show rows that came later.
    val download = { row: ItemUiState -> vm.download(state.items.indexOf(row)); Unit }
    key(state.type, state.items) { CompositionLocalProvider(LocalEpisodeDownload provides download) { ShowListScreenContent(
        skin, state, back,
        { vm.searchQuery.value = it }, { vm.submitSearch(vm.searchQuery.value) }, vm::selectTab,
        NowPlaying.EMPTY.copy(title = label), nowPlaying, navigator,
        { (state.type as? ReadyAction)?.let { vm.toggleFollow(it.show) } },
        state.items, selection.intValue, selection,
        { row -> if (vm.selectRow(state.items.indexOf(row))) nowPlaying() },
        more, more,
    ) } }
}
