/*
 * Lays out a feed screen as a rounded panel that fills the space above a scaled control pad. The
 * panel holds the header, search controls on the search screen, the scrolling feed and an optional
 * now-playing bar. The feed list and its status overlays share one Box, so a loading indicator,
 * error or subtitle is drawn centered over an empty list. The control pad gets the same entries,
 * click handler, column count and counter state as the list, scaled to the available size.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.MutableIntState as CounterState
import unnamed.ActionKind as SearchTab
import unnamed.ItemUiState as RawEpisode

@Composable
internal fun ShowListScreenContent(
    palette: IpodSkin,
    screenState: FeedUiState,
    onBack: () -> Unit,
    onSelect: (String) -> Unit,
    onRetry: () -> Unit,
    onQuery: (SearchTab) -> Unit,
    header: NowPlaying,
    onClose: () -> Unit,
    navigator: LazyListState,
    onDismiss: () -> Unit,
    entries: List<RawEpisode>,
    columns: Int,
    listState: CounterState,
    onItemClick: (RawEpisode) -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
) {
    // The scale is computed once from the full available width and height and is applied only to
    // the control pad.
    BoxWithConstraints(modifier = Modifier.Companion.fillMaxSize()) {
        val scale = containerScale(maxWidth, maxHeight)
        Column(modifier = Modifier.Companion.fillMaxSize()) {
            Column(
                modifier = Modifier.Companion
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 18.dp, vertical = 10.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .screenPanel(palette, 20f)
            ) {
                ScreenHeader(screenState, onBack, palette)

                if (screenState.type == LoadAction.Search) {
                    SearchField(screenState.query, onSelect, onRetry, palette)
                    // Search tabs appear only once the query holds non-blank text.
                    if (!screenState.query.isBlank()) {
                        SearchTabs(screenState.searchTab, onQuery, palette)
                    }
                }

                // weight(1f) gives the list area the panel's height left after the header, search
                // rows and now-playing bar.
                Box(modifier = Modifier.Companion.weight(1f).fillMaxWidth()) {
                    LazyColumn(modifier = Modifier.Companion.fillMaxSize(), state = navigator) {
                        feedEntries(screenState, entries, onDismiss, palette, columns, listState, onItemClick, onRefresh)
                    }

                    // The checks run in order on an empty list: loading wins over a message, and
                    // the subtitle shows only when there is no message, no error and the text is
                    // non-empty. While entries are present, none of them is drawn.
                    if (entries.isEmpty() && screenState.isLoading) {
                        LoadingIndicator(palette, false)
                    } else if (entries.isEmpty() && screenState.message != null) {
                        ErrorMessage(screenState.message, onRefresh, palette, Modifier.Companion.align(Alignment.Center))
                    } else if (entries.isEmpty() && screenState.error == null && screenState.subtitle.length > 0) {
                        Text(
                            text = screenState.subtitle,
                            modifier = Modifier.Companion.align(Alignment.Center).padding(24.dp),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium.copy(color = palette.textColor)
                        )
                    }
                }

                // The now-playing bar stays hidden while the header title is empty.
                if (header.title.length > 0) {
                    NowPlayingBar(header, onClose, palette)
                }
            }

            ScaledContainer(scale) {
                ControlPad(header, entries, onItemClick, columns, onLoadMore, listState, onBack, onClose, scale)
            }
        }
    }
}
