package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Composable body invoked with (scope, composer, change flags). It draws a column holding a header
 * card, the menu list, a now-playing row that can be hidden, and the wheel container.
 */
public final class SplashContent implements Function3 {
    public final Skin skin;
    public final vx2 listState;
    public final Function0 onScrollUp;
    public final Function0 onScrollDown;
    public final List items;
    public final int selectedIndex;
    public final Function1 onSelect;
    public final Function0 onMusic;
    public final Function0 onPlaylists;
    public final Function0 onArtists;
    public final Function0 onAlbums;
    public final Function0 onSongs;
    public final Function0 onShuffle;
    public final Function0 onNowPlayingClick;
    public final Function0 onSettings;
    public final Function0 onSearch;
    public final Function0 onFavorites;
    public final Function0 onAbout;
    public final NowPlaying nowPlaying;
    public final boolean wheelEnabled;
    public final Function0 onCenterPress;

    public SplashContent(Skin skin, vx2 listState, Function0 onScrollUp, Function0 onScrollDown, List items, int selectedIndex, Function1 onSelect, Function0 onMusic, Function0 onPlaylists, Function0 onArtists, Function0 onAlbums, Function0 onSongs, Function0 onShuffle, Function0 onNowPlayingClick, Function0 onSettings, Function0 onSearch, Function0 onFavorites, Function0 onAbout, NowPlaying nowPlaying, boolean wheelEnabled, Function0 onCenterPress) {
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

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        lz scope = (lz) obj;
        u32 composer = (u32) obj2;
        int changed = (Integer) obj3;
        scope.getClass();
        // If the caller's flags leave the scope's state unknown, the composer is asked instead: 4
        // marks it changed and 2 marks it unchanged.
        if ((changed & 6) == 0) {
            changed |= composer.f(scope) ? 4 : 2;
        }
        // Renders unless the flags report nothing changed. In that case composer.X() skips the
        // group and the UI from the previous run stays.
        if (composer.U(changed & 1, (changed & 0x13) != 18)) {
            // The scale is computed once from the scope size and passed both to the container and
            // into WheelContent, so the two always agree.
            float scale = Surface2.scaleFor(scope.c(), scope.b());
            hv1 fillMax = eh5.c;
            wv start = xi4.y;
            rj top = wj.c;
            qq0 columnPolicy = oq0.a(top, start, composer, 0);
            int columnKey = Long.hashCode(composer.T);
            md4 columnLocals = composer.l();
            yp3 columnModifier = h8.G(composer, fillMax);
            pt0.d.getClass();
            // Each node uses the same sequence: start the node, create it with nodeFactory while
            // inserting or reuse the existing one, then set policy, locals, key and modifier.
            // Every start must be matched later by composer.q(true).
            composer.g0();
            boolean inserting = composer.S;
            yu0 nodeFactory = yu2.d0;
            if (inserting) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            xs0 setPolicy = xi4.E;
            sb5.H(composer, columnPolicy, setPolicy);
            xs0 setLocals = xi4.D;
            sb5.H(composer, columnLocals, setLocals);
            Integer columnKeyBoxed = columnKey;
            xs0 setKey = xi4.F;
            sb5.H(composer, columnKeyBoxed, setKey);
            sb5.C(composer);
            xs0 setModifier = xi4.C;
            sb5.H(composer, columnModifier, setModifier);
            yp3 cardShape = h8.p(ly.F(eh5.c(rq0.a(1.0F), 1.0F), 18.0F, 10.0F), s45.b(20.0F));
            Skin skin = this.skin;
            yp3 skinned = ih2.A(cardShape, skin, 20.0F);
            long panel = skin.panel;
            yp3 cardModifier = ly.E(skinned, 2.0F);
            qq0 cardPolicy = oq0.a(top, start, composer, 0);
            int cardKey = Long.hashCode(composer.T);
            md4 cardLocals = composer.l();
            yp3 cardNodeModifier = h8.G(composer, cardModifier);
            composer.g0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            sb5.H(composer, cardPolicy, setPolicy);
            sb5.H(composer, cardLocals, setLocals);
            u64.v(cardKey, composer, setKey, composer);
            sb5.H(composer, cardNodeModifier, setModifier);
            vp3 base = vp3.b;
            yp3 headerWidth = eh5.c(base, 1.0F);
            if6 panelShape = ly.s;
            yp3 headerModifier = ly.F(x8.Y(headerWidth, panel, panelShape), 16.0F, 12.0F);
            xv centerVertically = xi4.w;
            sj rowStart = wj.a;
            d55 headerPolicy = c55.a(rowStart, centerVertically, composer, 48);
            int headerKey = Long.hashCode(composer.T);
            md4 headerLocals = composer.l();
            yp3 headerNodeModifier = h8.G(composer, headerModifier);
            composer.g0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            sb5.H(composer, headerPolicy, setPolicy);
            sb5.H(composer, headerLocals, setLocals);
            u64.v(headerKey, composer, setKey, composer);
            sb5.H(composer, headerNodeModifier, setModifier);
            xi1 typography = c96.a;
            v06 titleBase = ((a96) composer.j(typography)).h;
            long titleColor = skin.text;
            uz1 titleWeight = uz1.s;
            long titleSpacing = fd6.r(2);
            v06 titleStyle = v06.a(titleBase, titleColor, fd6.r(18), titleWeight, null, null, titleSpacing, 0, 0L, null, 16777080);
            // The weight is the constant 1.0, so this check never raises.
            if (!(1.0F > 0.0)) {
                zf2.a("invalid weight; must be greater than zero");
            }
            // The title takes weight 1, which pushes the mark drawable to the end of the header
            // row.
            zz5.b("NOVA", new nv2(RangesKt.coerceAtMost(1.0F, Float.MAX_VALUE), true), 0L, 0L, null, 0L, null, 0L, 0,
                    false, 0, 0, titleStyle, composer, 6, 0, 131068);
            long markTint = skin.text;
            v7.o(com.garmetix.app.R.drawable.ic_dyla_mark, null, eh5.j(base, 30.0F, 25.5F), markTint, composer, 432);
            // Closes the header row opened above.
            composer.q(true);
            yp3 listModifier = eh5.c(rq0.a(1.0F), 1.0F);
            List items = this.items;
            // Every input captured by MenuListContent is compared here. Any change rebuilds the
            // remembered lambda. A capture added to MenuListContent must also be checked here, or
            // the list keeps calling stale callbacks.
            boolean invalid = composer.f(items);
            int selectedIndex = this.selectedIndex;
            invalid = invalid | composer.d(selectedIndex) | composer.f(skin);
            Function1 onSelect = this.onSelect;
            invalid |= composer.f(onSelect);
            Function0 onMusic = this.onMusic;
            invalid |= composer.f(onMusic);
            Function0 onPlaylists = this.onPlaylists;
            invalid |= composer.f(onPlaylists);
            Function0 onArtists = this.onArtists;
            invalid |= composer.f(onArtists);
            Function0 onScrollUp = this.onScrollUp;
            invalid |= composer.f(onScrollUp);
            Function0 onScrollDown = this.onScrollDown;
            invalid |= composer.f(onScrollDown);
            Function0 onAlbums = this.onAlbums;
            invalid |= composer.f(onAlbums);
            Function0 onSongs = this.onSongs;
            invalid |= composer.f(onSongs);
            Function0 onShuffle = this.onShuffle;
            invalid |= composer.f(onShuffle);
            Function0 onNowPlayingClick = this.onNowPlayingClick;
            invalid |= composer.f(onNowPlayingClick);
            Function0 onSettings = this.onSettings;
            invalid |= composer.f(onSettings);
            Function0 onSearch = this.onSearch;
            invalid |= composer.f(onSearch);
            Function0 onFavorites = this.onFavorites;
            invalid |= composer.f(onFavorites);
            Function0 onAbout = this.onAbout;
            invalid |= composer.f(onAbout);
            // vt0.a means nothing has been remembered yet, as on the first composition.
            Object cached = composer.P();
            // Reuse the remembered list content unless an input changed
            if (invalid || cached == vt0.a) {
                cached = new MenuListContent(items, selectedIndex, skin, onScrollUp, onScrollDown, onSelect, onMusic,
                        onPlaylists, onArtists, onAlbums, onSongs, onShuffle, onNowPlayingClick, onSettings, onSearch,
                        onFavorites, onAbout);
                composer.m0(cached);
            }
            Function1 listContent = (Function1) cached;
            ih2.f(listModifier, this.listState, null, null, null, null, false, null, listContent, composer, 0, 508);
            NowPlaying nowPlaying = this.nowPlaying;
            Long trackId = nowPlaying.trackId;
            String title = nowPlaying.title;
            // The row is hidden only when all three hold: no track id, not playing, and a blank
            // title. The two group keys keep the shown and hidden branches in separate groups.
            if (trackId == null && !nowPlaying.isPlaying() && StringsKt.isBlank(title)) {
                composer.d0(-194796918);
                composer.q(false);
            } else {
                composer.d0(-196064477);
                // The whole row is clickable and calls onNowPlayingClick.
                yp3 rowModifier = ly.F(x8.Y(u90.b(eh5.c(base, 1.0F), false, null, null, onNowPlayingClick, 15), panel, panelShape), 16.0F, 14.0F);
                d55 rowPolicy = c55.a(rowStart, centerVertically, composer, 48);
                int rowKey = Long.hashCode(composer.T);
                md4 rowLocals = composer.l();
                yp3 rowNodeModifier = h8.G(composer, rowModifier);
                composer.g0();
                if (composer.S) {
                    composer.k(nodeFactory);
                } else {
                    composer.p0();
                }
                sb5.H(composer, rowPolicy, setPolicy);
                sb5.H(composer, rowLocals, setLocals);
                u64.v(rowKey, composer, setKey, composer);
                sb5.H(composer, rowNodeModifier, setModifier);
                long iconTint = skin.progress;
                v7.o(com.garmetix.app.R.drawable.ic_fmi_play, null, eh5.i(base, 20.0F), iconTint, composer, 432);
                sb5.b(composer, eh5.i(base, 8.0F));
                v06 nowPlayingBase = ((a96) composer.j(typography)).h;
                long nowPlayingColor = skin.progress;
                uz1 nowPlayingWeight = uz1.r;
                v06 nowPlayingStyle = v06.a(nowPlayingBase, nowPlayingColor, fd6.r(15), nowPlayingWeight, null, null, 0L, 0, 0L, null, 16777208);
                if (!(1.0F > 0.0)) {
                    zf2.a("invalid weight; must be greater than zero");
                }
                zz5.b(title, new nv2(RangesKt.coerceAtMost(1.0F, Float.MAX_VALUE), true), 0L, 0L, null, 0L, null, 0L, 2,
                        false, 1, 0, nowPlayingStyle, composer, 0, 24960, 110588);
                // Closes the row node, then the group started with d0.
                composer.q(true);
                composer.q(false);
            }
            // Closes the card column.
            composer.q(true);
            // The wheel receives the same items, selection, scroll and select callbacks as the
            // list, so both drive one shared selection.
            Surface2.container(scale, null, null,
                    h8.J(-1385558289,
                    new WheelContent(nowPlaying, this.wheelEnabled, onScrollUp, onScrollDown, items, onMusic, onPlaylists,
                    onArtists, onAlbums, onSongs, onShuffle, onNowPlayingClick, onSettings, onSearch, onFavorites, onAbout,
                    selectedIndex, onSelect, this.onCenterPress, scale), composer), composer, 3072);
            // Closes the outer column opened first.
            composer.q(true);
        } else {
            composer.X();
        }
        return Unit.INSTANCE;
    }
}
