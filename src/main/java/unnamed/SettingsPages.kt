package unnamed

// Not of the first commit: the pages of the settings part as the shell's dispatch shows them.

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** The update screen (the update notification opens it): the update card on the app's channel. */
@Composable
internal fun UpdatePage(viewModel: MainViewModel, skin: IpodSkin) {
    val gate = viewModel.updates
    val ui = remember(gate) { mutableStateOf<Any?>(gate.state.value) }
    LaunchedEffect(gate) { gate.state.collect { ui.value = it } }
    val context = LocalContext.current
    Column(Modifier.fillMaxSize().padding(18.dp)) {
        UpdateCardContent(skin, gate, context, ui, 2).invoke(this, currentComposer, 0)
    }
}
