package unnamed

// Not of the first commit (no file holds the Co screen's frame): the Co destination's page, written
// from ChatViewModel's routes and rows. A list route shows the view model's rows; a friend's chat
// is ChatScreens' ChatContent; a code, a name or a query is typed in a field.

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

/** The Co page: [close] leaves it from its home route. */
@Composable
internal fun CoScreen(skin: IpodSkin, close: () -> Unit) {
    val vm: ChatViewModel = viewModel()
    val ui by vm.uiStateFlow.collectAsState()
    val session by vm.repository.session.collectAsState()
    val colors = remember(skin) { ChatColors.of(skin) }
    val context = LocalContext.current
    // The hub runs (node, sync every few seconds) while the page is shown; its status line goes with the page.
    DisposableEffect(vm) {
        vm.setListening(true)
        onDispose {
            vm.setListening(false)
            vm.statusMessage.value = null
        }
    }
    // A chat a notification asked for opens once its friend is known.
    val toOpen by vm.repository.chatToOpen.collectAsState()
    val friends by vm.friendsFlow.collectAsState()
    LaunchedEffect(toOpen, friends) {
        val friend = friends.firstOrNull { it.id == toOpen } ?: return@LaunchedEffect
        vm.repository.chatToOpen.value = null
        vm.uiState.value = FriendChat(friend)
    }
    LaunchedEffect(vm) {
        vm.sharedEvents.collect { share ->
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share.text)
            context.startActivity(Intent.createChooser(send, share.title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
    BackHandler { if (!vm.navigateBack()) close() }

    val route = ui.route
    Column(Modifier.fillMaxSize().background(colors.background)) {
        Text(
            if (route == HomeDestination.HOME) "Co." else route.title,
            Modifier.fillMaxWidth().background(skin.raised).padding(horizontal = 16.dp, vertical = 10.dp),
            color = skin.chipText, fontSize = 17.sp,
        )
        ui.message?.let { Text(it, Modifier.padding(horizontal = 16.dp, vertical = 6.dp), color = colors.textSecondary, fontSize = 13.sp) }
        when (route) {
            is FriendChat -> ChatWithGames(route.friend, vm, colors) { ChatContent(route.friend, session, vm, colors) }
            EnterCodeStep.INSTANCE -> Field(colors, "6-digit code", "Pair") { vm.submitCode(it) }
            RenameDestination -> Field(colors, ui.name, "Save") { vm.rename(it) }
            is PairingCode -> Line(colors, route.code.chunked(3).joinToString(" "), "Your friend enters this code")
            is ShowQrItem -> Line(colors, route.link, "Your friend opens this invite")
            is FriendSheet -> Line(colors, "Pair with ${route.offer.installationId}?", if (ui.busy) "Pairing\u2026" else "Tap to pair") {
                vm.launchAction { vm.acceptInvite(route.offer) }
            }
            else -> {
                if (route is SongsSection) Field(colors, "Filter", null) { vm.filterSongs(it) }
                if (route == HostSentinel) Field(colors, "Search YouTube", "Search") { vm.runSearch(it, false) }
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                    for (row in ui.rows.map { it as HomeRow }) key(row.stableId) {
                        Line(colors, row.title, row.sub, row.value) { vm.dispatch(row) }
                    }
                }
            }
        }
    }
}

/** One row: title, subtitle and the value at its end. */
@Composable
private fun Line(colors: ChatColors, title: String, sub: String, value: String? = null, onClick: (() -> Unit)? = null) {
    Row(
        Modifier.fillMaxWidth().clickable(enabled = onClick != null) { onClick?.invoke() }.padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Text(title, color = colors.textPrimary, fontSize = 16.sp)
            if (sub.isNotEmpty()) Text(sub, color = colors.textSecondary, fontSize = 13.sp)
        }
        if (value != null) Text(value, color = colors.accent, fontSize = 14.sp)
    }
}

/** A text field; [action] names its button, or each change is passed on when it is null. */
@Composable
private fun Field(colors: ChatColors, hint: String, action: String?, onDone: (String) -> Unit) {
    var text by remember { mutableStateOf("") }
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        BasicTextField(
            text, { text = it; if (action == null) onDone(it) }, Modifier.weight(1f),
            textStyle = TextStyle(color = colors.textPrimary, fontSize = 16.sp), cursorBrush = SolidColor(colors.accent),
            decorationBox = { inner -> if (text.isEmpty()) Text(hint, color = colors.textSecondary); inner() },
        )
        if (action != null) Text(action, Modifier.clickable { onDone(text) }.padding(start = 12.dp), color = colors.accent, fontSize = 16.sp)
    }
}
