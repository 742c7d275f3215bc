package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The names the lowered YouTube screen (SearchScreenLambda) calls, on the real Compose API; its
// composables (header, notice, fields, rows, wheel) are written from its calls.

internal fun wheelScale(maxWidth: Float, maxHeight: Float): Float = StartScreenCalls.wheelScale(maxWidth, maxHeight)
internal fun BoxWithConstraintsScope.maxWidth(): Float = maxWidth.value
internal fun BoxWithConstraintsScope.maxHeight(): Float = maxHeight.value

// Layout nodes.
internal val arrangeTop: Arrangement.Vertical = Arrangement.Top
internal val alignStart: Alignment.Horizontal = Alignment.Start
internal val alignTopStart: Alignment = Alignment.TopStart
internal val alignCenter: Alignment = Alignment.Center
internal val emptyModifier: Modifier = Modifier
internal val fillMaxSizeModifier: Modifier = Modifier.fillMaxSize()
internal val layoutNodeFactory: () -> Any = PluginScreenNodes.CONSTRUCTOR
internal val setMeasurePolicy: Any = PluginScreenNodes.SET_MEASURE_POLICY
internal val setLocals: Any = PluginScreenNodes.SET_LOCALS
internal val setKeyHash: Any = PluginScreenNodes.SET_KEY_HASH
internal val setModifier: Any = PluginScreenNodes.SET_MODIFIER
internal val emptySlot: Any? get() = Composer.Empty
/** The theme's type scale, which the screen reads with composer.consume (material3's own local is internal). */
internal object ThemeTypeScale
internal val localTypeScale = ThemeTypeScale
internal fun Composer.consume(@Suppress("UNUSED_PARAMETER") local: ThemeTypeScale): Typography = StartScreenCalls.typography(this)

internal fun columnMeasurePolicy(arrangement: Arrangement.Vertical, alignment: Alignment.Horizontal, composer: Composer, changed: Int): MeasurePolicy =
    PluginScreenNodes.columnPolicy(arrangement, alignment, composer, changed)
internal fun boxMeasurePolicy(alignment: Alignment, propagate: Boolean): MeasurePolicy = YouTubeScreenNodes.boxPolicy(alignment, propagate)
internal fun materializeModifier(composer: Composer, modifier: Modifier): Modifier = PluginScreenNodes.materialize(composer, modifier)
internal fun Composer.currentLocals(): CompositionLocalMap = currentCompositionLocalMap
internal fun updateNode(composer: Composer, value: Any?, setter: Any) = PluginScreenNodes.set(composer, value, setter)

/** Sets the node's key hash when it is new or the hash changed (the remembered value is the last hash). */
internal fun updateKeyHash(hash: Int, composer: Composer, setter: Any, @Suppress("UNUSED_PARAMETER") same: Composer) {
    if (composer.inserting || composer.rememberedValue() != hash) {
        composer.updateRememberedValue(hash)
        PluginScreenNodes.set(composer, hash, setter)
    }
}

/** The outer node set its hash with updateNode already; nothing more to apply. */
internal fun applyKeyHash(@Suppress("UNUSED_PARAMETER") composer: Composer) = Unit

// Modifiers (sizes in dp).
internal fun weightModifier(weight: Float): Modifier = with(YouTubeScreenNodes.columnScope()) { Modifier.weight(weight) }
internal fun fillMaxWidth(modifier: Modifier, fraction: Float): Modifier = modifier.fillMaxWidth(fraction)
internal fun paddingSymmetric(modifier: Modifier, horizontal: Float, vertical: Float): Modifier = modifier.padding(horizontal.dp, vertical.dp)
internal fun paddingAll(modifier: Modifier, all: Float): Modifier = modifier.padding(all.dp)
internal fun sizeModifier(modifier: Modifier, size: Float): Modifier = modifier.size(size.dp)
internal fun roundedShape(radius: Float): Shape = RoundedCornerShape(radius.dp)
internal fun clipTo(modifier: Modifier, shape: Shape): Modifier = modifier.clip(shape)
internal fun skinScreen(modifier: Modifier, palette: IpodSkin, radius: Float): Modifier = modifier.screenPanel(palette, radius)

internal object BoxChildScope {
    fun align(modifier: Modifier, alignment: Alignment): Modifier = with(YouTubeScreenNodes.boxScope()) { modifier.align(alignment) }
}

// The state under the names the screen reads it by.
internal val MusicScreenMenu.mode: MusicScreen get() = screen
internal val MusicScreenMenu.notice: String? get() = message
internal val MusicScreenMenu.playlistName: String get() = name
internal val SearchState.message: String? get() = error
internal val SearchState.isLoading: Boolean get() = searching

/** The header's title of each YouTube screen. */
internal val MusicScreen.title: String
    get() = when (this) {
        MusicScreen.Home -> "YouTube"
        MusicScreen.Playlists -> "Playlists"
        is MusicScreen.ViewVideo -> track.title
        is MusicScreen.SaveTo -> "Add to playlist"
        is MusicScreen.NewPlaylist -> "New playlist"
        is MusicScreen.Detail -> name
        is MusicScreen.EditPlaylist -> name
    }

// Texts.
internal typealias TypeScale = Typography
internal val Typography.body: TextStyle get() = bodyMedium

internal fun copyTextStyle(
    base: TextStyle, color: Color, fontSize: Long, weight: Any?, style: Any?, family: Any?, spacing: Long,
    align: Int, lineHeight: Long, decoration: Any?, mask: Int,
): TextStyle = base.copy(color = color)

internal fun ComposeTextButton(
    text: String, modifier: Modifier, color: Long, fontSize: Long, style: Any?, spacing: Long, decoration: Any?, lineHeight: Long,
    overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int, textStyle: TextStyle, composer: Composer, changed: Int, changed1: Int, default: Int,
) = ComposeCalls.composeWith(composer) { Text(text, modifier, style = textStyle) }

/** The screen's header: "‹ <root>" back to where it came from, then its title. */
internal fun ComposeTitleSubtitle(changed: Int, composer: Composer, palette: IpodSkin, root: String, title: String, onBack: () -> Unit) =
    ComposeCalls.composeWith(composer) {
        Row(Modifier.fillMaxWidth().background(palette.panel).padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("\u2039 $root", Modifier.clickable(onClick = onBack).padding(end = 12.dp), color = palette.textSecondary, fontSize = 15.sp)
            Text(title, Modifier.weight(1f), color = palette.textColor, fontWeight = FontWeight.Bold, fontSize = 18.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }

/** A notice over the content; a tap dismisses it. */
internal fun ComposeTextAction(notice: String, onDismiss: () -> Unit, palette: IpodSkin, composer: Composer, changed: Int) =
    ComposeCalls.composeWith(composer) {
        Text(notice, Modifier.fillMaxWidth().clickable(onClick = onDismiss).background(palette.chip).padding(12.dp), color = palette.chipText)
    }

/** A text field that submits with the keyboard's action; [placeholder] is shown while it is empty. */
internal fun ComposeSearchAction(
    value: String, onChange: (String) -> Unit, onSubmit: (String) -> Unit, palette: IpodSkin, placeholder: String?, focus: Boolean,
    composer: Composer, changed: Int, default: Int,
) = ComposeCalls.composeWith(composer) {
    Box {
        SearchField(value, onChange, { onSubmit(value) }, palette)
        if (placeholder != null && value.isEmpty()) Text(placeholder, Modifier.padding(24.dp), color = palette.textSecondary)
    }
}

internal fun ComposeItemList(
    modifier: Modifier, state: LazyListState, padding: Any?, reverse: Any?, arrangement: Any?, alignment: Any?, fling: Boolean, overscroll: Any?,
    content: (LazyListScope) -> Unit, composer: Composer, changed: Int, default: Int,
) = ComposeCalls.composeWith(composer) { LazyColumn(modifier, state, content = content) }

internal fun ComposeCodeCountdown(
    modifier: Modifier, color: Color, strokeWidth: Float, track: Long, cap: Int, gap: Float, composer: Composer, changed: Int, default: Int,
) = ComposeCalls.composeWith(composer) { CircularProgressIndicator(modifier, color, strokeWidth.dp) }

/** The wheel below the screen. */
internal fun ComposeClickWheel(scale: Float, a: Any?, b: Any?, content: ComposableLambda, composer: Composer, changed: Int) =
    StartScreenCalls.wheelContainer(scale, content, composer)

internal fun composableLambda(key: Int, block: Any, composer: Composer): ComposableLambda = ComposeCalls.composableLambda(key, block, composer)

// The view model's callbacks, by the kind the screen gives.
/** Kind 6: dismisses the notice. */
internal class ViewModelAction(private val kind: Byte, private val vm: YoutubeRadioViewModel) : () -> Unit {
    override fun invoke() { vm.messageState.value = null }
}

/** Kind 18 (setName): the playlist name being typed, at most 80 characters. */
internal class ViewModelInputAction(private val kind: Byte, private val vm: YoutubeRadioViewModel) : (String) -> Unit {
    override fun invoke(text: String) { vm.nameInput.value = text.take(80) }
}

/** Kind 0 searches as the query is typed, 1 searches on the keyboard's action, 2 creates the named playlist. */
internal class SearchFieldAction(private val vm: YoutubeRadioViewModel, private val kind: Byte) : (String) -> Unit {
    override fun invoke(text: String) = when (kind.toInt()) {
        0 -> vm.search(text, false)
        1 -> vm.search(text, true)
        else -> vm.handleAction(VoiceEntry("create", "", null, null, EntryKind.Default, null))
    }
}

/** The menu's rows; a tap selects the row and runs its action. */
internal open class TrackListContent(
    private val items: List<*>, private val selectedIndex: Int, private val palette: IpodSkin,
    private val selection: MutableIntState, private val vm: YoutubeRadioViewModel, @Suppress("unused") private val kind: Byte,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.itemsIndexed(items.filterIsInstance<VoiceEntry>(), key = { _, e -> e.key }) { index, entry ->
            val chosen = index == selectedIndex
            Column(
                Modifier.fillMaxWidth().background(if (chosen) palette.highlight else Color.Transparent)
                    .clickable { selection.intValue = index; vm.handleAction(entry) }.padding(horizontal = 16.dp, vertical = 10.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(entry.title, Modifier.weight(1f), color = if (chosen) palette.chipText else palette.textColor, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    entry.trailingText?.let { Text(it, color = palette.progress, fontSize = 13.sp) }
                }
                entry.subtitle?.let { Text(it, color = palette.textSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            }
        }
    }
}

/** An open playlist's rows. */
internal class PlaylistContent(
    items: List<*>, @Suppress("unused") mode: MusicScreen.Detail, palette: IpodSkin, selectedIndex: Int, selection: MutableIntState, vm: YoutubeRadioViewModel,
) : TrackListContent(items, selectedIndex, palette, selection, vm, 3)

/** The wheel: top and bottom move the selection, the centre runs the selected row, left goes back, right opens what plays. */
internal class WheelControls(
    private val items: List<*>, private val selectedIndex: Int, private val vm: YoutubeRadioViewModel, private val selection: MutableIntState,
    private val onBack: () -> Unit, private val onNowPlaying: () -> Unit, private val scale: Float, @Suppress("unused") private val kind: Byte,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = ComposeCalls.composeWith(composer) {
        val skin = PluginScreenCalls.key.current
        val button = Modifier.size((56 * scale).dp)
        Box(Modifier.size((210 * scale).dp).background(skin.wheel, CircleShape)) {
            StartScreenCalls.wheelButton(button.align(Alignment.TopCenter), "Up", selectedIndex > 0) { selection.intValue = selectedIndex - 1 }
            StartScreenCalls.wheelButton(button.align(Alignment.BottomCenter), "Down", selectedIndex < items.lastIndex) { selection.intValue = selectedIndex + 1 }
            StartScreenCalls.wheelButton(button.align(Alignment.CenterStart), "Back", true, onBack)
            StartScreenCalls.wheelButton(button.align(Alignment.CenterEnd), "Playing", true, onNowPlaying)
            StartScreenCalls.wheelButton(Modifier.size((84 * scale).dp).align(Alignment.Center), "Select", selectedIndex in items.indices) {
                (items.getOrNull(selectedIndex) as? VoiceEntry)?.let(vm::handleAction)
            }
        }
    }
}
