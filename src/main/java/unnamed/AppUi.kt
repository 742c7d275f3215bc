package unnamed

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel

/** MainActivity's Compose content: the player screen over MainViewModel, in the chosen skin. */
object AppUi {
    @JvmField
    val content: @Composable () -> Unit = { Root() }
}

@Composable
private fun Root() {
    // The activity's MainViewModel (the same instance MainActivity routes intents to).
    val viewModel: MainViewModel = viewModel()
    val state = viewModel.uiState.collectAsState()
    val colors by viewModel.skin.collectAsState()
    val skin = remember(colors) { colors.toIpodSkin() }
    val message = viewModel.message.collectAsState()
    val destination = viewModel.destination.collectAsState()
    val layout = rememberLazyListState()
    CompositionLocalProvider(PluginScreenCalls.key provides skin) { PlayerScreen(viewModel, state, layout, skin, message, destination, 1).invoke(currentComposer, 0) }
}
