package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The pieces ShowListScreenContent (the podcasts tab's page) draws, written from its calls; the
// list's sections follow ListSectionBuilder (header, summary, items, empty, more, error).

internal val IpodSkin.textColor: Color get() = textPrimary

/** What an episode row's "Download episode" pill does (the page's PodcastDownloadManager call). */
internal val LocalEpisodeDownload = staticCompositionLocalOf<((ItemUiState) -> Unit)?> { null }

/** The wheel's scale for the space available (the home menu's rule). */
internal fun containerScale(maxWidth: Dp, maxHeight: Dp): Float = StartScreenCalls.wheelScale(maxWidth.value, maxHeight.value)

/** The skin's panel behind a screen, rounded by [radius] dp. */
internal fun Modifier.screenPanel(palette: IpodSkin, radius: Float): Modifier = StartScreenCalls.skinned(this, palette, radius)

/** "‹ <below>" back link and the screen's title. */
@Composable
internal fun ScreenHeader(state: FeedUiState, onBack: () -> Unit, palette: IpodSkin) {
    Row(Modifier.fillMaxWidth().background(palette.panel).padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        if (state.type != HomeScreen) Text("\u2039", Modifier.clickable(onClick = onBack).padding(end = 12.dp), color = palette.textColor, fontSize = 20.sp)
        Text(state.title, Modifier.weight(1f), color = palette.textColor, fontWeight = FontWeight.Bold, fontSize = 18.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** The search text; the keyboard's search key submits it. */
@Composable
internal fun SearchField(query: String, onChange: (String) -> Unit, onSubmit: () -> Unit, palette: IpodSkin) {
    BasicTextField(
        query, onChange,
        Modifier.fillMaxWidth().padding(12.dp).background(palette.raised, RoundedCornerShape(12.dp)).padding(horizontal = 12.dp, vertical = 10.dp),
        textStyle = MaterialTheme.typography.bodyLarge.copy(color = palette.textColor),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSubmit() }),
        singleLine = true,
        cursorBrush = SolidColor(palette.progress),
    )
}

/** One tab per search kind; the chosen one is highlighted. */
@Composable
internal fun SearchTabs(tab: ActionKind, onSelect: (ActionKind) -> Unit, palette: IpodSkin) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
        for (kind in ActionKind.entries) {
            val chosen = kind == tab
            Text(
                kind.name,
                Modifier.weight(1f).clickable { onSelect(kind) }.background(if (chosen) palette.highlight else Color.Transparent, RoundedCornerShape(8.dp)).padding(8.dp),
                color = if (chosen) palette.chipText else palette.textSecondary, fontSize = 14.sp,
            )
        }
    }
}

/**
 * The list (ListSectionBuilder): a show's header with its follow toggle ([onHeaderClick]), the
 * rows with [selected] highlighted, the empty text, "Loading more" and an error with retry.
 */
internal fun LazyListScope.feedEntries(
    state: FeedUiState, entries: List<ItemUiState>, onHeaderClick: () -> Unit, palette: IpodSkin,
    selected: Int, selection: MutableIntState, onItemClick: (ItemUiState) -> Unit, onRetry: () -> Unit,
) {
    state.header?.let { header ->
        item("header") {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                Text(header.title, color = palette.textColor, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                if (header.author.isNotBlank()) Text(header.author, color = palette.textSecondary, fontSize = 14.sp)
                Text(
                    if (header.isSubscribed) "Following" else "Follow",
                    Modifier.padding(top = 8.dp).clickable(onClick = onHeaderClick).background(palette.chip, RoundedCornerShape(12.dp))
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                    color = palette.chipText, fontSize = 14.sp,
                )
            }
        }
    }
    itemsIndexed(entries, key = { _, row -> row.id }) { index, row ->
        val chosen = index == selected
        Column(
            Modifier.fillMaxWidth().background(if (chosen) palette.highlight else Color.Transparent)
                .clickable { selection.intValue = index; onItemClick(row) }.padding(horizontal = 16.dp, vertical = 10.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(row.title, Modifier.weight(1f), color = if (chosen) palette.chipText else palette.textColor, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                row.badge?.let { Text(it, color = palette.progress, fontSize = 12.sp) }
            }
            if (row.subtitle.isNotEmpty()) Text(row.subtitle, color = palette.textSecondary, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // An episode not downloaded nor on its way offers its download.
            val download = LocalEpisodeDownload.current
            if (download != null && state.listsEpisodes && (row.badge == null || row.badge == "Played")) {
                Text(
                    "Download episode",
                    Modifier.padding(top = 4.dp).clickable { download(row) }.background(palette.chip, RoundedCornerShape(12.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = palette.chipText, fontSize = 12.sp,
                )
            }
        }
    }
    if (entries.isEmpty() && state.header != null && !state.hasMore && state.error == null && state.subtitle.isNotEmpty()) {
        item("empty") { Text(state.subtitle, Modifier.padding(24.dp), color = palette.textSecondary) }
    }
    if (state.hasMore && entries.isNotEmpty()) {
        item("more") { Text("Loading more\u2026", Modifier.padding(16.dp), color = palette.textSecondary) }
    }
    if (state.error != null && entries.isNotEmpty()) {
        item("error") { ErrorMessage(state.error, onRetry, palette, Modifier.padding(16.dp)) }
    }
}

@Composable
internal fun LoadingIndicator(palette: IpodSkin, small: Boolean) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(if (small) 20.dp else 28.dp), color = palette.progress, strokeWidth = 2.dp)
    }
}

/** The message and a "Try again" that runs [onRetry]. */
@Composable
internal fun ErrorMessage(message: String, onRetry: () -> Unit, palette: IpodSkin, modifier: Modifier) {
    Column(modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, color = palette.textColor)
        Text("Try again", Modifier.padding(top = 8.dp).clickable(onClick = onRetry), color = palette.progress)
    }
}

/** The playing item's title; a tap runs [onClick]. */
@Composable
internal fun NowPlayingBar(header: NowPlaying, onClick: () -> Unit, palette: IpodSkin) {
    Text(
        header.title, Modifier.fillMaxWidth().clickable(onClick = onClick).background(palette.panel).padding(horizontal = 16.dp, vertical = 12.dp),
        color = palette.progress, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
    )
}

/** The wheel's place below the panel, centred and padded by [scale]. */
@Composable
internal fun ScaledContainer(scale: Float, content: @Composable () -> Unit) {
    Box(Modifier.fillMaxWidth().padding(vertical = (12 * scale).dp), contentAlignment = Alignment.Center) { content() }
}

/**
 * The click wheel: top and bottom move the selection (the bottom past the last row loads more),
 * the centre opens the selected row, left goes back and right opens the playing item.
 */
@Composable
internal fun ControlPad(
    header: NowPlaying, entries: List<ItemUiState>, onItemClick: (ItemUiState) -> Unit, selected: Int,
    onLoadMore: () -> Unit, selection: MutableIntState, onBack: () -> Unit, onNowPlaying: () -> Unit, scale: Float,
) {
    val skin = PluginScreenCalls.key.current
    val button = Modifier.size((56 * scale).dp)
    Box(Modifier.size((210 * scale).dp).background(skin.wheel, CircleShape)) {
        StartScreenCalls.wheelButton(button.align(Alignment.TopCenter), "Up", selected > 0) { selection.intValue = selected - 1 }
        StartScreenCalls.wheelButton(button.align(Alignment.BottomCenter), "Down", entries.isNotEmpty()) {
            if (selected < entries.lastIndex) selection.intValue = selected + 1 else onLoadMore()
        }
        StartScreenCalls.wheelButton(button.align(Alignment.CenterStart), "Back", true, onBack)
        StartScreenCalls.wheelButton(button.align(Alignment.CenterEnd), "Playing", header.title.isNotEmpty(), onNowPlaying)
        StartScreenCalls.wheelButton(Modifier.size((84 * scale).dp).align(Alignment.Center), "Select", selected in entries.indices) {
            entries.getOrNull(selected)?.let(onItemClick)
        }
    }
}
