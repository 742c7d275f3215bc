/*
 * Composes the start screen inside a BoxWithConstraintsScope. A full-size column holds a skinned
 * card that takes the leftover height, followed by a wheel container whose scale comes from the
 * box's maximum width and height. The card stacks a header row with title text and an icon, then a
 * lazy list whose item content is a remembered MenuListContent, then a clickable now-playing row
 * when nowPlaying has anything to show. Nodes are emitted by hand, with each startReusableNode
 * closed by a matching endNode. Menu data and callbacks pass unchanged to both the list and the
 * wheel content.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.material3.Typography;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class SplashContent implements Function3 {
    /**
     * Colors the card, header and now-playing row, and is a remember input of the list content.
     */
    public final IpodSkin skin;
    /**
     * Only handed to lazyColumn, which keeps the list's scroll position in it.
     */
    public final LazyListState listState;
    /**
     * Both scroll callbacks go to the remembered list content and to the wheel content.
     */
    public final Function0 onScrollUp;
    public final Function0 onScrollDown;
    /**
     * Together with selectedIndex and onSelect, these feed both the list content and the wheel
     * content.
     */
    public final List items;
    public final int selectedIndex;
    public final Function1 onSelect;
    /**
     * onMusic through onAbout are each passed to MenuListContent and WheelContent, and each is a
     * remember input of the list content.
     */
    public final Function0 onMusic;
    public final Function0 onPlaylists;
    public final Function0 onArtists;
    public final Function0 onAlbums;
    public final Function0 onSongs;
    public final Function0 onShuffle;
    /**
     * Also serves as the click action of the now-playing row.
     */
    public final Function0 onNowPlayingClick;
    public final Function0 onSettings;
    public final Function0 onSearch;
    public final Function0 onFavorites;
    public final Function0 onAbout;
    /**
     * Decides whether the now-playing row appears and supplies its title; it is also passed to
     * WheelContent.
     */
    public final NowPlaying nowPlaying;
    /**
     * Only WheelContent reads this and onCenterPress.
     */
    public final boolean wheelEnabled;
    public final Function0 onCenterPress;

    public SplashContent(IpodSkin skin, LazyListState listState, Function0 onScrollUp, Function0 onScrollDown, List items, int selectedIndex, Function1 onSelect, Function0 onMusic, Function0 onPlaylists, Function0 onArtists, Function0 onAlbums, Function0 onSongs, Function0 onShuffle, Function0 onNowPlayingClick, Function0 onSettings, Function0 onSearch, Function0 onFavorites, Function0 onAbout, NowPlaying nowPlaying, boolean wheelEnabled, Function0 onCenterPress) {
        this.skin = skin;
        this.listState = listState;
        this.onScrollUp = onScrollUp;
        this.onScrollDown = onScrollDown;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.onSelect = onSelect;
        this.onMusic = onMusic;
        this.onPlaylists = onPlaylists;
        this.onArtists = onArtists;
        this.onAlbums = onAlbums;
        this.onSongs = onSongs;
        this.onShuffle = onShuffle;
        this.onNowPlayingClick = onNowPlayingClick;
        this.onSettings = onSettings;
        this.onSearch = onSearch;
        this.onFavorites = onFavorites;
        this.onAbout = onAbout;
        this.nowPlaying = nowPlaying;
        this.wheelEnabled = wheelEnabled;
        this.onCenterPress = onCenterPress;
    }

    /**
     * Called with the box scope, the composer and the changed bits, and returns Unit whether it
     * composed or skipped.
     */
    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        BoxWithConstraintsScope scope = (BoxWithConstraintsScope) obj;
        Composer composer = (Composer) obj2;
        int changed = (Integer) obj3;
        scope.getClass();
        // The 2 and 4 bits describe the scope argument; when neither is set,
        // composer.changed(scope) adds 4 for a changed scope or 2 for the same one.
        if ((changed & 6) == 0) {
            changed |= composer.changed(scope) ? 4 : 2;
        }
        // Renders unless the flags report nothing changed. In that case composer.skipToGroupEnd() skips the
        // group and the UI from the previous run stays.
        if (composer.shouldExecute((changed & 0x13) != 18, changed & 1)) {
            // scale depends only on the box's maximum width and height; the wheel container and
            // WheelContent use it, the card does not.
            float scale = StartScreenCalls.wheelScale(StartScreenCalls.maxWidth(scope), StartScreenCalls.maxHeight(scope));
            Modifier fillMax = StartScreenCalls.fillMaxSize(Modifier.Companion);
            androidx.compose.ui.Alignment.Horizontal start = StartScreenCalls.ALIGN_START;
            androidx.compose.foundation.layout.Arrangement.Vertical top = StartScreenCalls.ARRANGE_TOP;
            MeasurePolicy columnPolicy = PluginScreenNodes.columnPolicy(top, start, composer, 0);
            // Key, locals and the materialized modifier are read before startReusableNode, in the
            // same order for every node below.
            int columnKey = composer.getCompoundKeyHash();
            CompositionLocalMap columnLocals = composer.getCurrentCompositionLocalMap();
            Modifier columnModifier = PluginScreenNodes.materialize(composer, fillMax);
            // Each node uses the same sequence: start the node, create it with nodeFactory while
            // inserting or reuse the existing one, then set policy, locals, key and modifier.
            // Every start must be matched later by composer.endNode().
            composer.startReusableNode();
            boolean inserting = composer.getInserting();
            // One factory serves every node emitted here: the outer column, card, header row and
            // now-playing row.
            kotlin.jvm.functions.Function0 nodeFactory = PluginScreenNodes.CONSTRUCTOR;
            if (inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            Object setPolicy = PluginScreenNodes.SET_MEASURE_POLICY;
            PluginScreenNodes.set(composer, columnPolicy, setPolicy);
            Object setLocals = PluginScreenNodes.SET_LOCALS;
            PluginScreenNodes.set(composer, columnLocals, setLocals);
            Integer columnKeyBoxed = columnKey;
            Object setKey = PluginScreenNodes.SET_KEY_HASH;
            PluginScreenNodes.set(composer, columnKeyBoxed, setKey);
            Object setModifier = PluginScreenNodes.SET_MODIFIER;
            PluginScreenNodes.set(composer, columnModifier, setModifier);
            // With weight 1 and fill, the card takes the column height left after the wheel
            // container. The padding of 18 and 10 sits outside the clip of 20, and the padding of
            // 2 after skinned insets the card's content.
            Modifier cardShape = StartScreenCalls.clip(StartScreenCalls.padding(StartScreenCalls.fillMaxWidth(ColumnScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0F, true), 1.0F), 18.0F, 10.0F), 20.0F);
            IpodSkin skin = this.skin;
            Modifier skinned = StartScreenCalls.skinned(cardShape, skin, 20.0F);
            // The header and the now-playing row share this background color.
            long panel = StartScreenCalls.panel(skin);
            Modifier cardModifier = StartScreenCalls.padding(skinned, 2.0F);
            MeasurePolicy cardPolicy = PluginScreenNodes.columnPolicy(top, start, composer, 0);
            int cardKey = composer.getCompoundKeyHash();
            CompositionLocalMap cardLocals = composer.getCurrentCompositionLocalMap();
            Modifier cardNodeModifier = PluginScreenNodes.materialize(composer, cardModifier);
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            PluginScreenNodes.set(composer, cardPolicy, setPolicy);
            PluginScreenNodes.set(composer, cardLocals, setLocals);
            PluginScreenNodes.set(composer, cardKey, setKey);
            PluginScreenNodes.set(composer, cardNodeModifier, setModifier);
            Modifier base = Modifier.Companion;
            Modifier headerWidth = StartScreenCalls.fillMaxWidth(base, 1.0F);
            // Background comes before padding, so the panel color also covers the 16 and 12 of
            // padding.
            Modifier headerModifier = StartScreenCalls.padding(StartScreenCalls.background(headerWidth, panel), 16.0F, 12.0F);
            androidx.compose.ui.Alignment.Vertical centerVertically = StartScreenCalls.ALIGN_CENTER_VERTICALLY;
            androidx.compose.foundation.layout.Arrangement.Horizontal rowStart = StartScreenCalls.ARRANGE_START;
            MeasurePolicy headerPolicy = PluginScreenNodes.rowPolicy(rowStart, centerVertically, composer, 48);
            int headerKey = composer.getCompoundKeyHash();
            CompositionLocalMap headerLocals = composer.getCurrentCompositionLocalMap();
            Modifier headerNodeModifier = PluginScreenNodes.materialize(composer, headerModifier);
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            PluginScreenNodes.set(composer, headerPolicy, setPolicy);
            PluginScreenNodes.set(composer, headerLocals, setLocals);
            PluginScreenNodes.set(composer, headerKey, setKey);
            PluginScreenNodes.set(composer, headerNodeModifier, setModifier);
            Typography typography = StartScreenCalls.typography(composer);
            TextStyle titleBase = typography.getTitleMedium();
            long titleColor = StartScreenCalls.textPrimary(skin);
            FontWeight titleWeight = FontWeight.Companion.getBold();
            TextStyle titleStyle = StartScreenCalls.textStyle(titleBase, titleColor, 18, titleWeight, 2, Float.NaN);
            // The weight is the constant 1.0, so this check passes; it throws only if that
            // constant is changed to a value not greater than zero.
            if (!(1.0F > 0.0)) {
                throw new IllegalArgumentException("invalid weight; must be greater than zero");
            }
            // Weight 1 with fill gives the title all the row width that the 30 by 25.5 icon
            // leaves, so the icon stays at the row's end.
            StartScreenCalls.text("NOVA", RowScopeInstance.INSTANCE.weight(base, RangesKt.coerceAtMost(1.0F, Float.MAX_VALUE), true), 0, false, 0, titleStyle, composer);
            long markTint = StartScreenCalls.textPrimary(skin);
            StartScreenCalls.icon(com.garmetix.app.R.drawable.ic_dyla_mark, StartScreenCalls.size(base, 30.0F, 25.5F), markTint, composer);
            // Closes the header row node.
            composer.endNode();
            // Weight 1 lets the list take the card height left by the header and, when shown, the
            // now-playing row.
            Modifier listModifier = StartScreenCalls.fillMaxWidth(ColumnScopeInstance.INSTANCE.weight(base, 1.0F, true), 1.0F);
            List items = this.items;
            // invalid collects composer.changed for all 17 values MenuListContent is built from.
            // The non-short-circuit | keeps every changed call running on each composition, so the
            // composer sees the same sequence of checks each time. A new constructor argument
            // needs its own check here, or the remembered content keeps the old value.
            boolean invalid = composer.changed(items);
            int selectedIndex = this.selectedIndex;
            invalid = invalid | composer.changed(selectedIndex) | composer.changed(skin);
            Function1 onSelect = this.onSelect;
            invalid |= composer.changed(onSelect);
            Function0 onMusic = this.onMusic;
            invalid |= composer.changed(onMusic);
            Function0 onPlaylists = this.onPlaylists;
            invalid |= composer.changed(onPlaylists);
            Function0 onArtists = this.onArtists;
            invalid |= composer.changed(onArtists);
            Function0 onScrollUp = this.onScrollUp;
            invalid |= composer.changed(onScrollUp);
            Function0 onScrollDown = this.onScrollDown;
            invalid |= composer.changed(onScrollDown);
            Function0 onAlbums = this.onAlbums;
            invalid |= composer.changed(onAlbums);
            Function0 onSongs = this.onSongs;
            invalid |= composer.changed(onSongs);
            Function0 onShuffle = this.onShuffle;
            invalid |= composer.changed(onShuffle);
            Function0 onNowPlayingClick = this.onNowPlayingClick;
            invalid |= composer.changed(onNowPlayingClick);
            Function0 onSettings = this.onSettings;
            invalid |= composer.changed(onSettings);
            Function0 onSearch = this.onSearch;
            invalid |= composer.changed(onSearch);
            Function0 onFavorites = this.onFavorites;
            invalid |= composer.changed(onFavorites);
            Function0 onAbout = this.onAbout;
            invalid |= composer.changed(onAbout);
            // Composer.Empty means nothing has been remembered yet, as on the first composition.
            Object cached = composer.rememberedValue();
            // Reuse the remembered list content unless an input changed
            if (invalid || cached == Composer.Companion.getEmpty()) {
                cached = new MenuListContent(items, selectedIndex, skin, onScrollUp, onScrollDown, onSelect, onMusic,
                        onPlaylists, onArtists, onAlbums, onSongs, onShuffle, onNowPlayingClick, onSettings, onSearch,
                        onFavorites, onAbout);
                composer.updateRememberedValue(cached);
            }
            // Cast back to Function1 and used as the lazy list's content.
            Function1 listContent = (Function1) cached;
            StartScreenCalls.lazyColumn(listModifier, this.listState, listContent, composer);
            NowPlaying nowPlaying = this.nowPlaying;
            Long trackId = nowPlaying.getTrackId();
            String title = nowPlaying.getTitle();
            // The row is hidden only when all three conditions hold: no track id, not playing and
            // a blank title. A null id, a paused player and a title of three spaces hide it; any
            // visible title shows it, even without a track id.
            if (trackId == null && !nowPlaying.isPlaying() && StringsKt.isBlank(title)) {
                // The two branches use different replace-group keys, so switching between hidden
                // and shown replaces the group's content rather than reusing it; the hidden branch
                // leaves an empty group.
                composer.startReplaceGroup(-194796918);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-196064477);
                // clickable comes before background and padding, so the whole full-width row,
                // padding included, triggers onNowPlayingClick.
                Modifier rowModifier = StartScreenCalls.padding(StartScreenCalls.background(StartScreenCalls.clickable(StartScreenCalls.fillMaxWidth(base, 1.0F), onNowPlayingClick), panel), 16.0F, 14.0F);
                MeasurePolicy rowPolicy = PluginScreenNodes.rowPolicy(rowStart, centerVertically, composer, 48);
                int rowKey = composer.getCompoundKeyHash();
                CompositionLocalMap rowLocals = composer.getCurrentCompositionLocalMap();
                Modifier rowNodeModifier = PluginScreenNodes.materialize(composer, rowModifier);
                composer.startReusableNode();
                if (composer.getInserting()) {
                    composer.createNode(nodeFactory);
                } else {
                    composer.useNode();
                }
                PluginScreenNodes.set(composer, rowPolicy, setPolicy);
                PluginScreenNodes.set(composer, rowLocals, setLocals);
                PluginScreenNodes.set(composer, rowKey, setKey);
                PluginScreenNodes.set(composer, rowNodeModifier, setModifier);
                // The 20 by 20 play icon and the title both use the skin's progress color, with an
                // 8 by 8 spacer between them.
                long iconTint = StartScreenCalls.progress(skin);
                StartScreenCalls.icon(com.garmetix.app.R.drawable.ic_fmi_play, StartScreenCalls.size(base, 20.0F, 20.0F), iconTint, composer);
                StartScreenCalls.spacer(composer, StartScreenCalls.size(base, 8.0F, 8.0F));
                TextStyle nowPlayingBase = typography.getTitleMedium();
                long nowPlayingColor = StartScreenCalls.progress(skin);
                FontWeight nowPlayingWeight = FontWeight.Companion.getSemiBold();
                TextStyle nowPlayingStyle = StartScreenCalls.textStyle(nowPlayingBase, nowPlayingColor, 15, nowPlayingWeight, Float.NaN, Float.NaN);
                if (!(1.0F > 0.0)) {
                    throw new IllegalArgumentException("invalid weight; must be greater than zero");
                }
                // Through weight 1 with fill, the title takes the row width left after the icon
                // and spacer.
                StartScreenCalls.text(title, RowScopeInstance.INSTANCE.weight(base, RangesKt.coerceAtMost(1.0F, Float.MAX_VALUE), true), 0, true, 1, nowPlayingStyle, composer);
                // Closes the row node, then the group started with startReplaceGroup.
                composer.endNode();
                composer.endReplaceGroup();
            }
            // Closes the card node opened before the header, so the wheel container that follows
            // becomes a child of the outer column.
            composer.endNode();
            // Unlike the remembered list content, WheelContent is built anew on every composition,
            // and it receives the same scale as the container.
            StartScreenCalls.wheelContainer(scale,
                    ComposeCalls.composableLambda(-1385558289,
                    new WheelContent(nowPlaying, this.wheelEnabled, onScrollUp, onScrollDown, items, onMusic, onPlaylists,
                    onArtists, onAlbums, onSongs, onShuffle, onNowPlayingClick, onSettings, onSearch, onFavorites, onAbout,
                    selectedIndex, onSelect, this.onCenterPress, scale), composer), composer);
            // Closes the outer column node, matching the first startReusableNode.
            composer.endNode();
        } else {
            // A skipped composition reads none of the fields and emits no nodes.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
