package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * The YouTube screen (SearchScreenLambda) over the activity's YoutubeRadioViewModel, opened from the
 * Music menu's YouTube row. Back leaves a sub-screen, then the screen (the main view model's
 * openYouTube panel: its back asks refreshScreenState first, then clears the panel).
 */
@Composable
internal fun YouTubePage(main: MainViewModel, skin: IpodSkin) {
    val vm: YoutubeRadioViewModel = viewModel()
    val state = vm.uiState.collectAsState()
    val list = rememberLazyListState()
    val selection = remember(state.value.screen) { mutableIntStateOf(0) }
    val back = { if (!vm.refreshScreenState()) main.open(null) }
    BackHandler(onBack = back)
    BoxWithConstraints(Modifier.fillMaxSize()) {
        SearchScreenLambda(skin, back, state, vm, list, state.value.entries, selection.intValue, selection) { main.open(MenuDestination("Now Playing")) }
            .invoke(this, currentComposer, 0)
    }
}
