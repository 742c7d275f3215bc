/*
 * Draws the now-playing screen as a Kotlin Function3 whose invoke receives a box-constraints
 * scope, a composer and a flags integer, and reads everything else from the fields the constructor
 * fills. invoke first works out the side size for the bottom panel from the scope's two
 * dimensions. It then emits a column holding a themed box, followed by the panel. The box holds
 * the header, one stage body picked by a fixed priority, an optional move banner, an optional chat
 * section and a row of action buttons. When pendingItem is non-null and showLoading is true, an
 * extra card for that item is drawn after the column. Each optional part opens a d0 group with its
 * own key and closes it with t, even when it draws nothing.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

// Body of the Now Playing view, laid out inside box constraints.
public final class NowPlayingContent implements Function3 {
    /**
     * Checked together with stageOpen to set the side-size target: the target is 1 only when
     * stageOpen is true and this is non-null. It is also handed to renderChatPanel.
     */
    public final GameSession currentItem;
    /**
     * When non-null, this outranks every other stage body. It is drawn in place by itemContent
     * while showLoading is false, or as the separate card at the end of invoke while showLoading
     * is true. It also hides the move banner and the chat section, and marks the chat button
     * active.
     */
    public final GameSession pendingItem;
    /**
     * Applied through ClipModifiers.applyTheme to both the main box and the pending-item card, so
     * the two share one skin.
     */
    public final IpodSkin contentPadding;
    /**
     * Read as a Boolean. When true, the chat panel replaces the default stage, and the video
     * player, move banner, chat section and react button are left out. ToggleHandler, ReplyLambda
     * and TranscriptToggle also receive it.
     */
    public final ut3 stageOpen;
    /**
     * Shown twice: in ShowMediaHeader and again as the large title line of the default stage.
     */
    public final String title;
    /**
     * When null, fallbackTitle is shown in its place and ShowMediaHeader's last argument becomes
     * false.
     */
    public final String subtitle;
    public final String fallbackTitle;
    /**
     * A non-null value adds the Show/Hide video button to the action row. The player itself is
     * drawn only while its on flag is true.
     */
    public final VideoControls videoState;
    /**
     * Supplies playing and buffering to the video player, contentHash to the chat panel and
     * statusText to the status line. The bottom panel also receives it.
     */
    public final NowPlaying trackState;
    /**
     * Selects the lyrics placeholder stage when no pending item or open chat takes precedence. It
     * also hides the latest-reaction strip, marks the Transcript/Lyrics button active and forces
     * the video player's third argument to false.
     */
    public final boolean showTranscript;
    /**
     * Called with padding values, a Boolean, the composer and 48. The Boolean is false when the
     * item is drawn in place and true inside the overlay card.
     */
    public final Function4 itemContent;
    public final TogetherState chatState;
    /**
     * Forwarded to the chat panel, the lyrics placeholder and ShowProgressTime.
     */
    public final Function1 onNavigate;
    /**
     * Used by the chat panel, and paired with currentMove in the SeekLambda that handles clicks on
     * the move banner.
     */
    public final Function1 onTrackSeek;
    /**
     * Wrapped in ToggleSettingsAction with code 25 and given to the chat panel as its callback.
     */
    public final ut3 likeState;
    /**
     * When non-null, switches several parts to podcast controls: the double-tap skip area, the
     * speed status line, the download status, the "Transcript" label and the speed button in place
     * of Auto DJ. Its transcriptStatus also feeds the lyrics placeholder.
     */
    public final PodcastControls lyrics;
    public final String primaryText;
    public final String secondaryText;
    public final Function0 onRetry;
    /**
     * Forwarded only to showLyricsPlaceholder.
     */
    public final int maxLines;
    /**
     * Source of the "Your move" banner. The banner is drawn only when chatState is non-null,
     * pendingItem is null, this is non-null and stageOpen is false.
     */
    public final GameSession currentMove;
    /**
     * Expected to hold ChatMessage values. The default stage draws a timeline when the list is
     * non-empty, and the chat section shows the entry with the latest timestamp.
     */
    public final List reactions;
    /**
     * Shared by renderTimeline, ShowProgressTime and renderProgress.
     */
    public final long durationMs;
    /**
     * Read as a Boolean; decides whether pendingItem is drawn in place or as the overlay card. It
     * is also a key for rebuilding ReplyLambda.
     */
    public final ut3 showLoading;
    /**
     * Read as a Number and truncated to int for the chat panel.
     */
    public final ut3 progressValue;
    public final String lyricText;
    /**
     * Shown under the title only when no status text was chosen, it isn't blank and lyrics is
     * null.
     */
    public final String placeholderText;
    /**
     * Given to ShowProgressTime together with menuConfig and onRetry.
     */
    public final ut3 menuState;
    public final TickCounter menuConfig;
    public final ut3 scrollState;
    /**
     * Read as a Boolean. It shows or hides the message list and marks the react button active.
     * Both toggle handlers and ReplyLambda receive it.
     */
    public final ut3 expandState;
    public final Function0 onBackClick;
    public final ut3 chatVisible;
    /**
     * Adds ", new message" to the chat button label and is passed to ReactionLambda.
     */
    public final boolean hasNewMessage;
    public final UnplugControls shareInfo;
    /**
     * Captured by TranscriptToggle and used as a key for rebuilding it.
     */
    public final boolean showTranscriptToggle;
    public final ut3 speedState;
    public final Function0 onAutoDjToggle;
    /**
     * Picks the "Auto DJ on" or "Auto DJ" label and the button's active flag when there are no
     * podcast controls.
     */
    public final boolean autoDjOn;
    public final ut3 reactionState;
    /**
     * This and the callbacks and flag down to onReportClick are passed only to NowPlayingLambda,
     * which fills the bottom panel.
     */
    public final Function0 onMoreClick;
    public final Function0 onLyricsClick;
    public final boolean isOffline;
    public final Function0 onDismiss;
    public final Function0 onVideoToggle;
    public final Function0 onReportClick;

    /**
     * Stores each argument unchanged in its field and does no checks, so every null rule lives in
     * invoke.
     */
    public NowPlayingContent(GameSession gameSession, GameSession gameSession2, IpodSkin ipodSkin, ut3 mutableState, String str, String str2, String str3, VideoControls videoControls, NowPlaying nowPlaying, boolean z, Function4 function4, TogetherState togetherState, Function1 function1, Function1 function12, ut3 mutableState2, PodcastControls podcastControls, String str4, String str5, Function0 function0, int i, GameSession gameSession3, List list, long j, ut3 mutableState3, ut3 mutableState4, String str6, String str7, ut3 mutableState5, TickCounter tickCounter, ut3 mutableState6, ut3 mutableState7, Function0 function02, ut3 mutableState8, boolean z2, UnplugControls unplugControls, boolean z3, ut3 mutableState9, Function0 function03, boolean z4, ut3 mutableState10, Function0 function04, Function0 function05, boolean z5, Function0 function06, Function0 function07, Function0 function08) {
        this.currentItem = gameSession;
        this.pendingItem = gameSession2;
        this.contentPadding = ipodSkin;
        this.stageOpen = mutableState;
        this.title = str;
        this.subtitle = str2;
        this.fallbackTitle = str3;
        this.videoState = videoControls;
        this.trackState = nowPlaying;
        this.showTranscript = z;
        this.itemContent = function4;
        this.chatState = togetherState;
        this.onNavigate = function1;
        this.onTrackSeek = function12;
        this.likeState = mutableState2;
        this.lyrics = podcastControls;
        this.primaryText = str4;
        this.secondaryText = str5;
        this.onRetry = function0;
        this.maxLines = i;
        this.currentMove = gameSession3;
        this.reactions = list;
        this.durationMs = j;
        this.showLoading = mutableState3;
        this.progressValue = mutableState4;
        this.lyricText = str6;
        this.placeholderText = str7;
        this.menuState = mutableState5;
        this.menuConfig = tickCounter;
        this.scrollState = mutableState6;
        this.expandState = mutableState7;
        this.onBackClick = function02;
        this.chatVisible = mutableState8;
        this.hasNewMessage = z2;
        this.shareInfo = unplugControls;
        this.showTranscriptToggle = z3;
        this.speedState = mutableState9;
        this.onAutoDjToggle = function03;
        this.autoDjOn = z4;
        this.reactionState = mutableState10;
        this.onMoreClick = function04;
        this.onLyricsClick = function05;
        this.isOffline = z5;
        this.onDismiss = function06;
        this.onVideoToggle = function07;
        this.onReportClick = function08;
    }

    /**
     * Always returns Unit. The flags value gains bit 4 or 2 from composer.f on the scope, and only
     * when its low 6-mask bits are clear. The whole body then runs only when composer.U agrees;
     * otherwise X() is called and nothing is drawn.
     */
    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        lz boxConstraintsScope = (lz) obj;
        u32 composer = (u32) obj2;
        int intValue = (Integer) obj3;
        yv alignmentBias = xi4.n;
        yv alignmentBias2 = xi4.t;
        xs0 nodeSetter = xi4.C;
        xs0 nodeSetter2 = xi4.F;
        xs0 nodeSetter3 = xi4.D;
        xs0 nodeSetter4 = xi4.E;
        yv alignmentBias3 = xi4.e;
        Integer num = 48;
        boxConstraintsScope.getClass();
        if ((intValue & 6) == 0) {
            intValue |= composer.f(boxConstraintsScope) ? 4 : 2;
        }
        if (composer.U(intValue & 1, (intValue & 19) != 18)) {
            float computeSide = Surface2.computeSide(boxConstraintsScope.c(), boxConstraintsScope.b());
            ut3 mutableState = this.stageOpen;
            GameSession currentItem = this.currentItem;
            // The target is 1.0 only when both conditions hold, otherwise 0.0. The value ve.b
            // returns under the label "stageGrow" is what the code then uses.
            float f = (((Boolean) mutableState.getValue()) && currentItem != null) ? 1.0f : 0.0f;
            float fFloatValue = ((Number) ve.b(f, v7.R(0.9f, 300.0f, null, 4), "stageGrow", composer, 3120, 20).getValue()).floatValue();
            if (fFloatValue != 0.0f) {
                // While the stage grows, move the side towards the size left over for it.
                float remainingHeight = boxConstraintsScope.b() - 8.0f - (computeSide * 1.36f + 10.0f);
                // The leftover height is scaled by 1.27 and the rest is converted back to a side.
                // For example, with a height of 800 and a side of 300, the leftover is 800 - 8 -
                // 418 = 374, which gives (800 - 8 - 474.98 - 10) / 1.36 ≈ 225.75.
                float fMaxHeight = (boxConstraintsScope.b() - 8.0f - remainingHeight * 1.27f - 10.0f) / 1.36f;
                // The candidate is clamped between 132 and the current side, so it never grows the
                // panel. Kotlin's coerceIn needs computeSide to be at least 132. With the 225.75
                // above, xh2.H receives 300 and 225.75, weighted by fFloatValue.
                computeSide = xh2.H(computeSide, ((od1) RangesKt.coerceIn(new od1(fMaxHeight), new od1(132.0f), new od1(computeSide))).c, fFloatValue);
            }
            hv1 scaleElement = eh5.c;
            wv shape2 = xi4.y;
            rj arrangementSpec = wj.c;
            // Opens the outer column. The sequence g0, then k or p0, then the three sb5.H calls
            // and u64.v is repeated below for every node this method opens, and each one is later
            // matched by an s() call.
            qq0 nodeImplRememberPair = oq0.a(arrangementSpec, shape2, composer, 0);
            int iHashCode = Long.hashCode(composer.T);
            md4 compositionContextZ = composer.z();
            yp3 contentPaddingResolveModifier = h8.G(composer, scaleElement);
            pt0.d.getClass();
            composer.g0();
            boolean zD = composer.D();
            yu0 observerAction = yu2.d0;
            if (zD) {
                composer.k(observerAction);
            } else {
                composer.p0();
            }
            sb5.H(composer, nodeImplRememberPair, nodeSetter4);
            sb5.H(composer, compositionContextZ, nodeSetter3);
            u64.v(iHashCode, composer, nodeSetter2, composer);
            sb5.H(composer, contentPaddingResolveModifier, nodeSetter);
            // The main box modifier gets padding, a shape from s45.b(20), and then the
            // contentPadding skin.
            yp3 contentPaddingWithPadding = h8.p(ly.F(eh5.d(rq0.a(1.0f)), 18.0f, 10.0f), s45.b(20.0f));
            IpodSkin ipodSkin = this.contentPadding;
            yp3 contentPaddingApplyTheme = ClipModifiers.applyTheme(contentPaddingWithPadding, ipodSkin);
            nd3 measurePolicyC = wy.c(alignmentBias3, false);
            int iH = Long.hashCode(l9.H(composer));
            md4 compositionContextZ2 = composer.z();
            yp3 contentPaddingResolveModifier2 = h8.G(composer, contentPaddingApplyTheme);
            composer.g0();
            if (composer.D()) {
                composer.k(observerAction);
            } else {
                composer.p0();
            }
            sb5.H(composer, measurePolicyC, nodeSetter4);
            sb5.H(composer, compositionContextZ2, nodeSetter3);
            u64.v(iH, composer, nodeSetter2, composer);
            sb5.H(composer, contentPaddingResolveModifier2, nodeSetter);
            // When subtitle is null, fallbackTitle becomes the second line and the flag argument
            // tells ShowMediaHeader there was no real subtitle.
            ComposeUtils.ShowMediaHeader(0, composer, this.title, this.subtitle == null ? this.fallbackTitle : this.subtitle, this.subtitle != null);
            VideoControls videoControls = this.videoState;
            NowPlaying nowPlaying = this.trackState;
            final boolean z2 = this.showTranscript;
            final vp3 modifier3 = vp3.b;
            // The player is drawn only while the controls exist and are switched on; the toggle
            // button later in the row appears whenever they exist.
            if (videoControls != null && videoControls.on) {
                composer.d0(-1544767712);
                yp3 contentPaddingB = eh5.b(modifier3);
                wy.a(x8.Z(wp0.c(wp0.b, 0.62f), contentPaddingB), composer, 6);
                // The player is told to play only while the track is playing and not buffering.
                // Its third flag is true only when neither the chat stage nor the transcript is
                // open.
                AppUiUtils.ShowVideoPlayer(videoControls, nowPlaying.playing && !nowPlaying.buffering, !ComposeUtils.getBooleanValue(mutableState) && !z2, ly.I(modifier3, 0.0f, 56.0f, 0.0f, 0.0f, 13), composer, 3080);
                composer.t();
            } else {
                composer.d0(-1544267031);
                composer.t();
            }
            GameSession gameSession = this.pendingItem;
            Function4 function4 = this.itemContent;
            TogetherState togetherState = this.chatState;
            Function1 function1 = this.onTrackSeek;
            PodcastControls podcastControls = this.lyrics;
            List list = this.reactions;
            long j = this.durationMs;
            ut3 mutableState2 = this.showLoading;
            Function1 function12 = this.onNavigate;
            xi4 arrangement2 = vt0.a;
            // The stage bodies follow a fixed priority. First, a pending item that isn't loading
            // is drawn in place. Second, a pending item that is loading reserves nothing here.
            // Third, the chat panel appears when the stage is open. Fourth, the lyrics placeholder
            // appears when showTranscript is set. Last comes the default stage.
            if (gameSession != null && !((Boolean) mutableState2.getValue())) {
                composer.d0(-1544210487);
                function4.invoke(ly.c(12.0f, 56.0f, 12.0f, 12.0f), Boolean.FALSE, composer, num);
                composer.t();
            } else if (gameSession != null) {
                composer.d0(-1544060168);
                composer.t();
            } else if (ComposeUtils.getBooleanValue(mutableState) && togetherState != null) {
                composer.d0(-1543872897);
                // Read only in this branch, so its value has no effect unless the chat panel is
                // shown.
                int iIntValue = ((Number) this.progressValue.getValue()).intValue();
                String str = nowPlaying.contentHash;
                i94 paddingValuesPaddingValues = ly.c(12.0f, 56.0f, 12.0f, 12.0f);
                yp3 contentPaddingB2 = eh5.b(modifier3);
                ut3 mutableState3 = this.likeState;
                boolean zF = composer.f(mutableState3);
                // The callback from composer.P() is reused unless composer.f reports a change or
                // the slot still holds vt0.a. In either of those cases a new ToggleSettingsAction
                // is built and stored with m0. The same reuse pattern recurs for every cached
                // object below.
                Object object = composer.P();
                if (zF || object == arrangement2) {
                    object = new ToggleSettingsAction(mutableState3, (byte) 25);
                    composer.m0(object);
                }
                ChatUiKt.renderChatPanel(togetherState, str, function12, paddingValuesPaddingValues, contentPaddingB2, function1, currentItem, (Function0) object, iIntValue, composer, 24584);
                composer.t();
            } else if (z2) {
                composer.d0(-1543253579);
                PodcastControls podcastControls2 = this.lyrics;
                // A missing lyrics object or a null transcriptStatus both fall back to "No lyrics
                // yet".
                String str2 = podcastControls2 != null ? podcastControls2.transcriptStatus : null;
                if (str2 == null) {
                    str2 = "No lyrics yet";
                }
                yp3 contentPaddingB3 = eh5.b(modifier3);
                i94 paddingValuesPaddingValues2 = ly.c(12.0f, 52.0f, 12.0f, 12.0f);
                Normalizer2.showLyricsPlaceholder(this.primaryText, this.secondaryText, this.onRetry, function12, contentPaddingB3, paddingValuesPaddingValues2, this.maxLines, str2, composer, 24576);
                composer.t();
            } else {
                // The default stage layers a gradient backdrop under a column that holds the skip
                // area, the title, the lyric line, an optional status line, the reactions timeline
                // and the progress row.
                composer.d0(-1542451113);
                yp3 contentPaddingB4 = eh5.b(modifier3);
                // Four stops, at 0, 0.28, 0.55 and 1. Both middle stops share one color, so the
                // tint sits only near the top and bottom edges.
                Pair[] colorStopArr = new Pair[4];
                colorStopArr[0] = TuplesKt.to(Float.valueOf(0.0f), wp0.a(wp0.c(wp0.b, 0.32f)));
                colorStopArr[1] = TuplesKt.to(Float.valueOf(0.28f), wp0.a(wp0.f));
                colorStopArr[2] = TuplesKt.to(Float.valueOf(0.55f), wp0.a(wp0.f));
                colorStopArr[3] = TuplesKt.to(Float.valueOf(1.0f), wp0.a(wp0.c(wp0.b, 0.72f)));
                wy.a(x8.X(contentPaddingB4, lx4.s(colorStopArr, 0.0f, 0.0f, 14)), composer, 0);
                yp3 contentPaddingModifier = ly.H(eh5.b(modifier3), 16.0f, 52.0f, 16.0f, 16.0f);
                qq0 nodeImplRememberPair2 = oq0.a(arrangementSpec, shape2, composer, 0);
                int iH2 = Long.hashCode(l9.H(composer));
                md4 compositionContextZ3 = composer.z();
                yp3 contentPaddingResolveModifier5 = h8.G(composer, contentPaddingModifier);
                composer.g0();
                if (composer.D()) {
                    composer.k(observerAction);
                } else {
                    composer.p0();
                }
                sb5.H(composer, nodeImplRememberPair2, nodeSetter4);
                sb5.H(composer, compositionContextZ3, nodeSetter3);
                u64.v(iH2, composer, nodeSetter2, composer);
                sb5.H(composer, contentPaddingResolveModifier5, nodeSetter);
                // Without podcast controls a spacer built from rq0.a(1.0f) takes the skip area's
                // place, so the text below keeps its position.
                if (podcastControls != null) {
                    composer.d0(450517741);
                    ComposeUtils.ShowDoubleTapSkip(podcastControls.onSkipBack, podcastControls.onSkipForward, eh5.d(rq0.a(1.0f)), composer, 0);
                    composer.t();
                } else {
                    composer.d0(450844357);
                    sb5.b(composer, rq0.a(1.0f));
                    composer.t();
                }
                xi1 localTheme = c96.a;
                v06 titleStyle = ((a96) composer.j(localTheme)).h;
                long textColor = wp0.c;
                uz1 titleWeight = uz1.s;
                v06 textStyleCopy = v06.a(titleStyle, textColor, fd6.r(22), titleWeight, null, null, 0L, 0, 0L, null, 16777208);
                zz5.b(this.title, null, 0L, 0L, null, 0L, null, 0L, 2, false, 2, 0, textStyleCopy, composer, 0, 24960, 110590);
                sb5.b(composer, eh5.e(modifier3, 6.0f));
                v06 lyricStyle = v06.a(((a96) composer.j(localTheme)).k, wp0.c(textColor, 0.92f), fd6.r(16), null, null, null, 0L, 0, 0L, null, 16777212);
                zz5.b(this.lyricText, null, 0L, 0L, null, 0L, null, 0L, 2, false, 1, 0, lyricStyle, composer, 0, 24960, 110590);
                // The first value found wins. An explicit statusText comes first, then
                // "Buffering…", then a waiting message, then a speed label such as "<label> speed"
                // when the speed isn't 1.0, and otherwise no line. The waiting test only checks
                // that waiting is non-null; the text itself is built from friend.
                String str3 = nowPlaying.statusText;
                if (str3 == null) {
                    if (nowPlaying.buffering) {
                        str3 = "Buffering\u2026";
                    } else {
                        String str4 = togetherState != null ? togetherState.waiting : null;
                        if (str4 != null) {
                            str3 = u64.k("Waiting for ", togetherState.friend, " to get this song\u2026");
                        } else if (podcastControls != null) {
                            float speed = podcastControls.speed;
                            if (speed != 1.0f) {
                                str3 = ComposeUtils.formatSpeedLabel(speed).concat(" speed");
                            } else {
                                str3 = null;
                            }
                        } else {
                            str3 = null;
                        }
                    }
                }
                if (str3 != null) {
                    composer.d0(452397116);
                    sb5.b(composer, eh5.e(modifier3, 3.0f));
                    // An explicit statusText gets the fixed color from v7.f. Derived messages use
                    // textColor passed through wp0.c with 0.8.
                    zz5.b(str3, null, 0L, 0L, null, 0L, null, 0L, 2, false, 2, 0, v06.a(((a96) composer.j(localTheme)).l, nowPlaying.statusText != null ? v7.f(4294948011L) : wp0.c(textColor, 0.8f), fd6.r(13), uz1.q, null, null, 0L, 0, 0L, null, 16777208), composer, 0, 24960, 110590);
                    composer.t();
                } else if (!StringsKt.isBlank(this.placeholderText) && podcastControls == null) {
                    composer.d0(453104598);
                    sb5.b(composer, eh5.e(modifier3, 3.0f));
                    zz5.b(this.placeholderText, null, 0L, 0L, null, 0L, null, 0L, 2, false, 1, 0, v06.a(((a96) composer.j(localTheme)).l, wp0.c(textColor, 0.7f), fd6.r(13), null, null, null, 0L, 0, 0L, null, 16777212), composer, 0, 24960, 110590);
                    composer.t();
                } else {
                    composer.d0(453629304);
                    composer.t();
                }
                // The gap is 14 when there are no reactions and 2 when the timeline follows.
                sb5.b(composer, eh5.e(modifier3, list.isEmpty() ? 14.0f : 2.0f));
                if (!list.isEmpty()) {
                    composer.d0(-1370835606);
                    ChatUiKt.renderTimeline(list, j, null, composer, 0);
                } else {
                    composer.d0(453799928);
                }
                composer.t();
                final ut3 mutableState4 = this.menuState;
                final TickCounter tickCounter = this.menuConfig;
                final Function0 function0 = this.onRetry;
                // onRetry, menuState and menuConfig reach ShowProgressTime here and in no other
                // call.
                ComposeUtils.ShowProgressTime(function0, j, mutableState4, tickCounter, function12, composer, 3456);
                // The s() closes the default-stage column and the t() closes its d0 group, in that
                // order.
                composer.s();
                composer.t();
            }
            jz columnScope = jz.a;
            // The move banner needs chat state, no pending item, a current move and a closed
            // stage. If any condition fails, an empty group is recorded instead.
            if (togetherState == null || gameSession != null || this.currentMove == null || ComposeUtils.getBooleanValue(mutableState)) {
                composer.d0(-1537063127);
                composer.t();
            } else {
                composer.d0(-1537860757);
                GameSession currentMove = this.currentMove;
                yp3 contentPaddingWithPadding2 = h8.p(ly.I(columnScope.a(modifier3, alignmentBias2), 0.0f, 0.0f, 0.0f, 96.0f, 7), s45.a());
                yp3 contentPaddingWithBackgroundColor = x8.Z(wp0.c(wp0.c, 0.92f), contentPaddingWithPadding2);
                // The click handler is rebuilt when either composer.f on onTrackSeek or composer.h
                // on the move reports true.
                boolean zF2 = composer.f(function1) | composer.h(currentMove);
                Object object2 = composer.P();
                if (zF2 || object2 == arrangement2) {
                    object2 = new SeekLambda(function1, currentMove, (byte) 2);
                    composer.m0(object2);
                }
                yp3 contentPaddingClickable = ly.F(u90.b(contentPaddingWithBackgroundColor, false, null, null, (Function0) object2, 15), 14.0f, 7.0f);
                nd3 measurePolicyC2 = wy.c(alignmentBias3, false);
                int iH3 = Long.hashCode(l9.H(composer));
                md4 compositionContextZ4 = composer.z();
                yp3 contentPaddingResolveModifier3 = h8.G(composer, contentPaddingClickable);
                composer.g0();
                if (composer.D()) {
                    composer.k(observerAction);
                } else {
                    composer.p0();
                }
                sb5.H(composer, measurePolicyC2, nodeSetter4);
                sb5.H(composer, compositionContextZ4, nodeSetter3);
                u64.v(iH3, composer, nodeSetter2, composer);
                sb5.H(composer, contentPaddingResolveModifier3, nodeSetter);
                PlayerRef playerRefCurrentPlayer = currentMove.currentPlayer();
                String str5 = playerRefCurrentPlayer != null ? playerRefCurrentPlayer.playerName : null;
                if (str5 == null) {
                    str5 = "";
                }
                PlayerRef playerRefCurrentPlayer2 = currentMove.currentPlayer();
                String str6 = playerRefCurrentPlayer2 != null ? playerRefCurrentPlayer2.detail : null;
                // A null player or null fields become empty strings. For example, player name
                // "Red" with detail "turn 3" gives "Red Your move · turn 3", and a null player
                // gives " Your move · ".
                String moveLabel = u64.k(str5, " Your move \u00b7 ", str6 == null ? "" : str6);
                v06 textStyleCopy2 = v06.a(((a96) composer.j(c96.a)).m, wp0.c(wp0.b, 0.88f), fd6.r(13), uz1.r, null, null, 0L, 0, 0L, null, 16777208);
                zz5.b(moveLabel, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, textStyleCopy2, composer, 0, 0, 131070);
                composer.s();
                composer.t();
            }
            final ut3 mutableState5 = this.scrollState;
            final ut3 mutableState6 = this.expandState;
            final ut3 mutableState7 = this.stageOpen;
            final GameSession gameSession2 = this.pendingItem;
            final ut3 mutableState9 = this.showLoading;
            final boolean z3 = this.hasNewMessage;
            // The chat section shows only while a chat exists, the stage is closed and no item is
            // pending. It contains the friend button, the last-message picker, the latest-reaction
            // strip and the expandable message list.
            if (togetherState != null && !ComposeUtils.getBooleanValue(mutableState) && gameSession2 == null) {
                composer.d0(-1536927719);
                Object object3 = composer.P();
                // Unlike the other cached objects, these two handlers have no key check: they are
                // built once, when the slot holds vt0.a, and then keep the holders captured at
                // that time.
                if (object3 == arrangement2) {
                    object3 = new ToggleHandler(mutableState7, mutableState5, mutableState6, (byte) 0);
                    composer.m0(object3);
                }
                ChatUiKt.renderButton(togetherState.friend, togetherState.typing, (Function0) object3, ly.I(columnScope.a(modifier3, alignmentBias), 0.0f, 58.0f, 0.0f, 0.0f, 13), composer, 384);
                // lastOrNull gives null for an empty chat list, and renderPicker receives that
                // null.
                ChatMessage lastMessage = (ChatMessage) CollectionsKt.lastOrNull(togetherState.chat);
                String friend = togetherState.friend;
                Object object4 = composer.P();
                if (object4 == arrangement2) {
                    object4 = new ToggleHandler(mutableState7, mutableState5, mutableState6, (byte) 1);
                    composer.m0(object4);
                }
                ChatUiKt.renderPicker(lastMessage, friend, (Function0) object4, ly.I(columnScope.a(modifier3, alignmentBias), 16.0f, 58.0f, 16.0f, 0.0f, 8), composer, 384);
                if (!z2) {
                    composer.d0(-1536021868);
                    // Pick the reaction with the latest timestamp.
                    Iterator iterator = list.iterator();
                    // An empty list yields null. The comparison is strict, so among equal
                    // timestamps the earliest entry in the list wins: for timestamps 5, 9, 9 the
                    // first 9 is chosen.
                    Object latest;
                    if (!iterator.hasNext()) {
                        latest = null;
                    } else {
                        latest = iterator.next();
                        if (iterator.hasNext()) {
                            long latestTime = ((ChatMessage) latest).timestamp;
                            do {
                                Object next = iterator.next();
                                long nextTime = ((ChatMessage) next).timestamp;
                                if (latestTime < nextTime) {
                                    latestTime = nextTime;
                                    latest = next;
                                }
                            } while (iterator.hasNext());
                        }
                    }
                    ChatUiKt.renderProgress((ChatMessage) latest, j, ly.I(columnScope.a(modifier3, alignmentBias2), 16.0f, 0.0f, 16.0f, 44.0f, 2), composer, 0);
                    composer.t();
                } else {
                    composer.d0(-1535601911);
                    composer.t();
                }
                // The message list's visibility follows expandState, with a fade-in combined with
                // a slide built from the cached SlideOffset, and ep1.e for the exit.
                boolean booleanValue = (Boolean) mutableState6.getValue();
                jp1 fadeIn = ep1.d(null, 3);
                Object slideOffset = composer.P();
                if (slideOffset == arrangement2) {
                    slideOffset = new SlideOffset((byte) 0);
                    composer.m0(slideOffset);
                }
                jp1 contentColorWithTransition = fadeIn.a(ep1.i((Function1) slideOffset));
                ar1 alignmentCreateFadeState = ep1.e(null, 3);
                yp3 contentPaddingPartial = ly.G(columnScope.a(modifier3, xi4.q), 12.0f, 0.0f, 2);
                ws0 messageList = h8.J(-979707803, new MessageListLambda(togetherState, mutableState6, (byte) 7), composer);
                qx3.c(booleanValue, contentPaddingPartial, contentColorWithTransition, alignmentCreateFadeState, null, messageList, composer, 200064, 16);
                composer.t();
            } else {
                composer.d0(-1534821207);
                composer.t();
            }
            // The action row runs left to right: Back, a weighted spacer, then the optional chat,
            // react, download, share, video, transcript and speed or Auto DJ buttons, each
            // followed by an 8-wide gap.
            yp3 contentPaddingModifier2 = ly.F(eh5.d(columnScope.a(modifier3, alignmentBias)), 12.0f, 10.0f);
            xv rowAlignment = xi4.w;
            d55 columnMeasurePolicyCreateRowPolicy = c55.a(wj.a, rowAlignment, composer, 48);
            int iH4 = Long.hashCode(l9.H(composer));
            md4 compositionContextZ5 = composer.z();
            yp3 contentPaddingResolveModifier4 = h8.G(composer, contentPaddingModifier2);
            pt0.d.getClass();
            composer.g0();
            if (composer.D()) {
                composer.k(observerAction);
            } else {
                composer.p0();
            }
            sb5.H(composer, columnMeasurePolicyCreateRowPolicy, nodeSetter4);
            sb5.H(composer, compositionContextZ5, nodeSetter3);
            u64.v(iH4, composer, nodeSetter2, composer);
            sb5.H(composer, contentPaddingResolveModifier4, nodeSetter);
            Function0 function02 = this.onBackClick;
            ws0 callback3A = Normalizer2.backIcon;
            ComposeUtils.ShowActionButton(function02, "Back", false, callback3A, composer, 3120, 4);
            // coerceAtMost(1.0, Float.MAX_VALUE) is always 1.0, so this spacer gets weight 1 and
            // pushes the later buttons to the far end.
            sb5.b(composer, new nv2(RangesKt.coerceAtMost(1.0f, Float.MAX_VALUE), true));
            if (togetherState != null) {
                composer.d0(42601162);
                final ut3 mutableState8 = this.chatVisible;
                final ut3 mutableState10 = this.reactionState;
                // ReplyLambda captures seven holders and values but is rebuilt only when
                // pendingItem, chatVisible or showLoading reports a change.
                boolean zF3 = composer.h(gameSession2) | composer.f(mutableState8) | composer.f(mutableState9);
                Object object5 = composer.P();
                if (zF3 || object5 == arrangement2) {
                    object5 = new ReplyLambda(gameSession2, mutableState8, mutableState9, mutableState7, mutableState5, mutableState6, mutableState10);
                    composer.m0(object5);
                }
                Function0 function04 = (Function0) object5;
                String str7 = togetherState.friend;
                // For friend "Sam" this reads "Chat with Sam" or, when hasNewMessage is set, "Chat
                // with Sam, new message".
                String str8 = z3 ? u64.k("Chat with ", str7, ", new message") : u64.j("Chat with ", str7);
                // The chat button counts as active while the stage is open or an item is pending.
                boolean chatActive = ComposeUtils.getBooleanValue(mutableState7) || gameSession2 != null;
                ComposeUtils.ShowActionButton(function04, str8, chatActive, h8.J(-277641759, new ReactionLambda(mutableState7, z3), composer), composer, 3072, 0);
                sb5.b(composer, eh5.i(modifier3, 8.0f));
                // The react button exists only while the stage is closed. Its ToggleSettingsAction
                // with code 21 targets expandState and is built once.
                if (!ComposeUtils.getBooleanValue(mutableState7)) {
                    composer.d0(43691215);
                    Object object6 = composer.P();
                    if (object6 == arrangement2) {
                        object6 = new ToggleSettingsAction(mutableState6, (byte) 21);
                        composer.m0(object6);
                    }
                    ws0 callback3A3 = Normalizer2.reactIcon;
                    ComposeUtils.ShowActionButton((Function0) object6, "React to this moment", (Boolean) mutableState6.getValue(), callback3A3, composer, 3126, 0);
                    sb5.b(composer, eh5.i(modifier3, 8.0f));
                    composer.t();
                } else {
                    composer.d0(44081381);
                    composer.t();
                }
                composer.t();
            } else {
                composer.d0(44103205);
                composer.t();
            }
            if (podcastControls != null) {
                composer.d0(44149798);
                ComposeUtils.ShowDownloadStatus(podcastControls.download, podcastControls.onDownload, null, composer, 0, 4);
                sb5.b(composer, eh5.i(modifier3, 8.0f));
                composer.t();
            } else {
                composer.d0(44302597);
                composer.t();
            }
            UnplugControls unplugControls = this.shareInfo;
            if (unplugControls != null) {
                composer.d0(44354801);
                // The share download status shows only when its download is non-null, while the
                // unplugged button always follows when shareInfo exists.
                if (unplugControls.download != null) {
                    composer.d0(44403967);
                    ComposeUtils.ShowDownloadStatus(unplugControls.download, unplugControls.onDownload, "song to your music", composer, 384, 0);
                    sb5.b(composer, eh5.i(modifier3, 8.0f));
                    composer.t();
                } else {
                    composer.d0(44594245);
                    composer.t();
                }
                ComposeUtils.ShowUnpluggedButton(unplugControls, composer, 0);
                sb5.b(composer, eh5.i(modifier3, 8.0f));
                composer.t();
            } else {
                composer.d0(44712293);
                composer.t();
            }
            if (videoControls != null) {
                composer.d0(44774262);
                Function0 function010 = videoControls.onToggle;
                boolean z4 = videoControls.on;
                // The label and active flag both follow the current on flag, so the button reads
                // "Hide video" while the video shows.
                String str10 = z4 ? "Hide video" : "Show video";
                ComposeUtils.ShowActionButton(function010, str10, z4, h8.J(693868250, new SwitchedComposable((byte) 5, videoControls), composer), composer, 3072, 0);
                sb5.b(composer, eh5.i(modifier3, 8.0f));
                composer.t();
            } else {
                composer.d0(45465221);
                composer.t();
            }
            boolean z6 = this.showTranscriptToggle;
            boolean zG = composer.g(z6);
            final ut3 mutableState11 = this.speedState;
            // TranscriptToggle is rebuilt when the toggle flag, speedState or the podcast controls
            // report a change. It also captures scrollState and stageOpen, which are not keys.
            boolean transcriptKeysChanged = zG | composer.f(mutableState11) | composer.h(podcastControls);
            Object object7 = composer.P();
            if (transcriptKeysChanged || object7 == arrangement2) {
                object7 = new TranscriptToggle(z6, podcastControls, mutableState11, mutableState5, mutableState7);
                composer.m0(object7);
            }
            // Podcast controls rename the button "Transcript"; otherwise it reads "Lyrics". Its
            // active flag is showTranscript.
            ComposeUtils.ShowActionButton((Function0) object7, podcastControls != null ? "Transcript" : "Lyrics", z2, h8.J(1143224765, new ToggleLambda((byte) 0, z2), composer), composer, 3072, 0);
            sb5.b(composer, eh5.i(modifier3, 8.0f));
            if (podcastControls != null) {
                float f10 = podcastControls.speed;
                composer.d0(46593187);
                Function0 function011 = podcastControls.onSpeed;
                String str12 = "Playback speed " + ComposeUtils.formatSpeedLabel(f10);
                // The speed button is highlighted whenever the speed differs from 1.0. For 1.5 it
                // reads "Playback speed " followed by formatSpeedLabel(1.5).
                boolean speedChanged = !(f10 == 1.0f);
                ComposeUtils.ShowActionButton(function011, str12, speedChanged, h8.J(289037659, new SwitchedComposable((byte) 4, podcastControls), composer), composer, 3072, 0);
                composer.t();
            } else {
                composer.d0(47487909);
                final boolean z8 = this.autoDjOn;
                String str13 = z8 ? "Auto DJ on" : "Auto DJ";
                ws0 callback3A5 = h8.J(-781853468, new ToggleLambda((byte) 1, z8), composer);
                ComposeUtils.ShowActionButton(this.onAutoDjToggle, str13, z8, callback3A5, composer, 3072, 0);
                composer.t();
            }
            // These two calls close the action row and then the themed box, leaving the outer
            // column open for the panel.
            composer.s();
            composer.s();
            sb5.b(composer, eh5.e(modifier3, 8.0f));
            Context context = (Context) composer.j(y8.b);
            boolean zF4 = composer.f(context);
            Object object8 = composer.P();
            // The system service is looked up again only when the context reports a change. A
            // non-AudioManager result is stored as null, so the panel may receive a null manager.
            if (zF4 || object8 == arrangement2) {
                Object systemService = context.getSystemService("audio");
                AudioManager audioManager = systemService instanceof AudioManager ? (AudioManager) systemService : null;
                composer.m0(audioManager);
                object8 = audioManager;
            }
            AudioManager manager = (AudioManager) object8;
            // The panel receives the side computed at the start, both as its size and inside
            // NowPlayingLambda. The remaining controls, callbacks and flags go through that
            // lambda.
            Surface2.Panel(computeSide, null, null, h8.J(1002974528, new NowPlayingLambda(nowPlaying, podcastControls, this.onMoreClick, this.onLyricsClick, this.isOffline, this.onDismiss, this.onVideoToggle, this.onReportClick, computeSide, manager), composer), composer, 3072);
            // This closes the outer column, so the card below is emitted after it rather than
            // inside it.
            composer.s();
            // The overlay card is the second half of the pendingItem rule: it shows only while
            // showLoading is true, the case in which the stage body above reserved nothing.
            if (gameSession2 != null && (Boolean) mutableState9.getValue()) {
                composer.d0(2009359555);
                Object object9 = composer.P();
                if (object9 == arrangement2) {
                    // Created once with 0.94 and kept in the slot, so later passes reuse the same
                    // object.
                    object9 = vm6.a(0.94f);
                    composer.m0(object9);
                }
                se animatableValue = (se) object9;
                Unit unit = Unit.INSTANCE;
                boolean zH = composer.h(animatableValue);
                Object object10 = composer.P();
                if (zH || object10 == arrangement2) {
                    object10 = new AnimationSetup(animatableValue, null, (byte) 3);
                    composer.m0(object10);
                }
                // Keyed on Unit, which never changes. AnimationSetup is passed as the effect body
                // and is rebuilt only when the animatable reports a change.
                qj1.d(composer, unit, (Function2) object10);
                yp3 contentPaddingSymmetric = ly.F(eh5.b(modifier3), 10.0f, 8.0f);
                boolean zH2 = composer.h(animatableValue);
                Object object11 = composer.P();
                if (zH2 || object11 == arrangement2) {
                    object11 = new StyleApplier(animatableValue, (byte) 2);
                    composer.m0(object11);
                }
                // StyleApplier reads the same animatable inside the modifier. The card is then
                // given the s45.b(24) shape and the same skin as the main box.
                yp3 contentPaddingApplyTheme2 = ClipModifiers.applyTheme(h8.p(vm6.u(contentPaddingSymmetric, (Function1) object11), s45.b(24.0f)), ipodSkin);
                nd3 measurePolicyC3 = wy.c(alignmentBias3, false);
                int iH5 = Long.hashCode(l9.H(composer));
                md4 compositionContextZ6 = composer.z();
                yp3 contentPaddingResolveModifier6 = h8.G(composer, contentPaddingApplyTheme2);
                composer.g0();
                if (composer.D()) {
                    composer.k(observerAction);
                } else {
                    composer.p0();
                }
                sb5.H(composer, measurePolicyC3, nodeSetter4);
                sb5.H(composer, compositionContextZ6, nodeSetter3);
                u64.v(iH5, composer, nodeSetter2, composer);
                sb5.H(composer, contentPaddingResolveModifier6, nodeSetter);
                // The same itemContent as the in-place case, but with padding 14/16/14/16 and true
                // as its flag.
                function4.invoke(ly.c(14.0f, 16.0f, 14.0f, 16.0f), Boolean.TRUE, composer, num);
                composer.s();
                composer.t();
            } else {
                composer.d0(2010284037);
                composer.t();
            }
        } else {
            // Reached when composer.U rejects the flags; nothing is drawn and Unit is still
            // returned.
            composer.X();
        }
        return Unit.INSTANCE;
    }
}
