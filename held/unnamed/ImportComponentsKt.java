/*
 * Draws the pieces of an import flow as composable functions: a card over a dimmed scrim, a link
 * entry form, a status line under the link field, a track preview list with per-row selection, and
 * small parts such as thumbnails, badges, buttons and captions. Each function opens a restart
 * group, folds per-argument change bits into a dirty mask, and skips its body when that mask shows
 * nothing changed. Otherwise it creates or reuses layout nodes through the composer, then gives
 * the restart scope a block holding its arguments. labeledCard, urlInputForm, footerCard and
 * importPreviewList all pass their content as a composable lambda into contentCard, which owns the
 * scrim, card shape and handle. urlInputForm and importPreviewList keep their state (typed text,
 * parsed link, lookup flags, selected ids) in remembered values that their content lambdas share.
 */
package unnamed;

import android.content.Context;

import com.garmetix.app.R;
import com.garmetix.plugin.api.ImportItem;
import com.garmetix.plugin.api.ImportPreview;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Holds only static members, so nothing here needs an instance.
 */
public abstract class ImportComponentsKt {
    /** Shape of the content card: only the top corners are rounded. */
    public static final ColorToken iconPadding = PaddingValuesFactory.sides(28f, 28f, 0f, 0f);

    /** Cover art for a playlist, or a placeholder icon when there is no image URL. */
    public static final void playlistThumbnail(String imageUrl, IpodSkin ipodSkin, Composer2 composer, int changed) {
        // The integer key marks this call site in the composition; every start call here must be
        // matched by an end call before the function returns, or the group structure becomes
        // unbalanced.
        composer.startRestartGroup(1054536777);
        // Each argument adds a bit pair: imageUrl gives 4 when changed and 2 when not, ipodSkin
        // gives 32 or 16. With both unchanged and no caller bits the mask is 2 | 16 = 18.
        int dirty = (composer.changed(imageUrl) ? 4 : 2) | changed | (composer.changed(ipodSkin) ? 32 : 16);
        // Masking with 0x13 keeps bit 0 and the "unchanged" bit of each argument, so a result of
        // 18 means skip. If only imageUrl changed, dirty = 4 | 16 = 20, and 20 & 0x13 = 16, so the
        // body runs.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x13) != 18)) {
            // The context is read before any node is emitted, because the image request builder
            // needs it.
            Context context = (Context) composer.consume(ContextLocals.context);
            ColorToken shape = PaddingValuesFactory.uniform(14f);
            Modifier3 companion = Modifier3.companion;
            // The modifier is built from the inside out. The 76f layout value comes first, then a
            // clip to the 14f rounded shape and a skin-tinted shadow. Last comes a 0.75f border in
            // the skin shade at 25% alpha, drawn with the same shape so it follows the clipped
            // corners.
            ContentPadding then = BorderModifiers.border(ClipModifiers.withShadow(Animations.clip(LayoutModifiers.padding(companion, 76f), shape), ipodSkin, 14f), 0.75f, PackedColor.withAlpha(ipodSkin.shade, 0.25f), shape);
            LayoutPolicy measurePolicy = LayoutFactory.boxMeasurePolicy(Arrangement2.center, false);
            // The key hash and composition context are captured before the node is started so they
            // can be written onto it below.
            int currentCompositeKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap currentCompositionContext = composer.currentCompositionContext();
            ContentPadding materialized = Animations.materialize(composer, then);
            RecomposeHelpers.instance.getClass();
            // A new node is created only while the composer is inserting, on first composition;
            // later passes reuse the existing node and only update it.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(NodeFactory.constructor);
            } else {
                composer.useNode();
            }
            // The setters run in a fixed order: measure policy, composition context, key hash,
            // then endNode, and finally the materialized modifier.
            ComposeNodeSetter.set(composer, measurePolicy, Arrangement2.StartAligned);
            ComposeNodeSetter.set(composer, currentCompositionContext, Arrangement2.SpaceAround);
            ComposeNodeSetter.set(composer, currentCompositeKeyHash, Arrangement2.TopAligned);
            ComposeNodeSetter.endNode(composer);
            ComposeNodeSetter.set(composer, materialized, Arrangement2.SpaceBetween);
            // A null URL selects the placeholder branch. Each branch has its own group key, so
            // switching between image and icon replaces the slot contents instead of reusing the
            // other branch's state.
            if (imageUrl != null) {
                composer.startReplaceableGroup(1351595722);
                ImageRequestBuilder imageRequestBuilder = new ImageRequestBuilder(context);
                imageRequestBuilder.data = imageUrl;
                TypeKey key = SizeKeys.key;
                // The request is sized to 200 so the loader does not decode a full-resolution
                // cover for a small tile.
                RequestKeys.applySize(imageRequestBuilder, 200);
                // The image is inset by 3f and clipped to an 11f radius, smaller than the outer
                // 14f, so its corners sit inside the bordered frame.
                AsciiUtil.asyncImage(imageRequestBuilder.build(), null, Animations.clip(Log2.paddingAll(LayoutModifiers.fillSize, 3f), PaddingValuesFactory.uniform(11f)), ContentScales.defaultScale, composer, 1572912, 1976);
                composer.endReplaceableGroup(false);
            } else {
                composer.startReplaceableGroup(1351925066);
                long j = ipodSkin.icon;
                // The placeholder playlist icon is tinted with the skin's icon colour and padded
                // with 30f.
                ActionDispatcher.icon(R.drawable.ic_fmi_playlist, null, LayoutModifiers.padding(companion, 30f), j, composer, 432);
                composer.endReplaceableGroup(false);
            }
            // Closes the box node opened by startReusableNode above.
            composer.endReplaceableGroup(true);
        } else {
            // When nothing changed, the previously emitted nodes are kept as they are.
            composer.skipToGroupEnd();
        }
        // A non-null scope receives a block holding the same arguments and the original changed
        // flags, so this call can later be re-run on its own.
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new PlaylistThumbnailUpdate(imageUrl, ipodSkin, changed, (byte) 2);
        }
    }

    /** A small bordered, clickable text button. */
    public static final void clickableText(String text, Function0 onClick, Composer2 composer, int changed) {
        composer.startRestartGroup(1992721433);
        int dirty;
        // onClick is compared only when the caller has not already supplied its bits in 0x30. text
        // is never compared here, so its bits come only from changed.
        if ((changed & 0x30) == 0) {
            dirty = changed | (composer.changedInstance(onClick) ? 32 : 16);
        } else {
            dirty = changed;
        }
        // Because text is never compared, its "unchanged" bit (2) is present only if the caller
        // set it. With changed = 0 and onClick unchanged, dirty = 16 and 16 & 0x13 = 16, so the
        // body still runs.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x13) != 18)) {
            // The skin is read from the composition local, so the button follows whatever skin an
            // ancestor provides.
            IpodSkin skin = (IpodSkin) composer.consume(LocalAppColors.current);
            ColorToken shape = PaddingValuesFactory.uniform(11f);
            // The chain is clipped and shadowed at 11f, bordered with the shade at 28% alpha, and
            // made clickable with a ripple that calls onClick. The padding added after
            // clickableRipple sits inside the click area, so the padded region also responds to
            // taps.
            ContentPadding modifier = Log2.paddingDefaulted(ClickableModifiers.clickableRipple(BorderModifiers.border(ClipModifiers.withShadow(Animations.clip(LayoutModifiers.paddingRange(Modifier3.companion, 40f, 0f, 2), shape), skin, 11f), 0.75f, PackedColor.withAlpha(skin.shade, 0.28f),
                    shape), false, null, new ClickRole(0), onClick, 11), 14f, 0f, 2);
            LayoutPolicy measurePolicy = LayoutFactory.boxMeasurePolicy(Arrangement2.center, false);
            int currentCompositeKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap currentCompositionContext = composer.currentCompositionContext();
            ContentPadding materialized = Animations.materialize(composer, modifier);
            RecomposeHelpers.instance.getClass();
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(NodeFactory.constructor);
            } else {
                composer.useNode();
            }
            ComposeNodeSetter.set(composer, measurePolicy, Arrangement2.StartAligned);
            ComposeNodeSetter.set(composer, currentCompositionContext, Arrangement2.SpaceAround);
            ComposeNodeSetter.set(composer, currentCompositeKeyHash, Arrangement2.TopAligned);
            ComposeNodeSetter.endNode(composer);
            ComposeNodeSetter.set(composer, materialized, Arrangement2.SpaceBetween);
            // The theme's body style is copied with the primary text colour, 13 sp and DemiBold;
            // the trailing mask tells the copy which fields are overridden.
            TypeStyle style = ((AppTheme) composer.consume(LocalTheme.current)).bodyStyle;
            long j = skin.textPrimary;
            FontWeightSpec weight = FontWeightSpec.DemiBold;
            TextComposable.text(text, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    TypeStyle.copy(style, j, StateFactory.sp(13), weight, null, null, 0L, 0, 0L, null, 16777208), composer, 6, 0, 131070);
            composer.endReplaceableGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new ClickableTextUpdate(text, onClick, changed, (byte) 0);
        }
    }

    /** A small dot followed by the “IMPORT” label. */
    public static final void importBadge(String label, Composer2 composer, int changed) {
        composer.startRestartGroup(-1451385924);
        // The label's bits are forced to 6, so dirty & 3 equals 2 whenever bit 0 of changed is
        // clear. The second argument to shouldExecute is therefore true only when the caller sets
        // bit 0.
        int dirty = changed | 6;
        String shownLabel;
        if (composer.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
            IpodSkin skin = (IpodSkin) composer.consume(LocalAppColors.current);
            HorizontalBias centerHorizontally = Arrangement2.centerHorizontally;
            // A horizontal row with 6f spacing between its children, with items centred by
            // centerHorizontally.
            RowPolicy rowPolicy = CardStyles.remember(new SpacedAlignedArrangement(6f, true, new SpacingAlignment(false)), centerHorizontally, composer, 54);
            int currentCompositeKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap currentCompositionContext = composer.currentCompositionContext();
            Modifier3 companion = Modifier3.companion;
            ContentPadding materialized = Animations.materialize(composer, companion);
            RecomposeHelpers.instance.getClass();
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(NodeFactory.constructor);
            } else {
                composer.useNode();
            }
            ComposeNodeSetter.set(composer, rowPolicy, Arrangement2.StartAligned);
            ComposeNodeSetter.set(composer, currentCompositionContext, Arrangement2.SpaceAround);
            ComposeNodeSetter.set(composer, currentCompositeKeyHash, Arrangement2.TopAligned);
            ComposeNodeSetter.endNode(composer);
            ComposeNodeSetter.set(composer, materialized, Arrangement2.SpaceBetween);
            // The dot is a 6f box clipped to the sizeSpec shape and filled with the skin accent.
            LayoutFactory.box(SurfaceModifiers.background(Animations.clip(LayoutModifiers.padding(companion, 6f), PaddingValuesFactory.sizeSpec), skin.accent, Log2.roundedShape), composer, 0);
            TypeStyle style = ((AppTheme) composer.consume(LocalTheme.current)).labelStyle;
            long j = skin.textSecondary;
            FontWeightSpec weight = FontWeightSpec.DemiBold;
            long spValue = StateFactory.spValue(1.4d);
            // The label is the fixed text "IMPORT", set at 10 sp DemiBold in the secondary colour,
            // with 1.4 letter spacing.
            TextComposable.text("IMPORT", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    TypeStyle.copy(style, j, StateFactory.sp(10), weight, null, null, spValue, 0, 0L, null, 16777080), composer, 6, 0, 131070);
            shownLabel = "IMPORT";
            composer.endReplaceableGroup(true);
        } else {
            composer.skipToGroupEnd();
            // On a skip, the incoming label is passed through to the restart block unchanged.
            shownLabel = label;
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new ImportBadgeUpdate(shownLabel, changed, (byte) 4);
        }
    }

    /**
     * A dimmed full-size scrim that calls onDismiss when tapped, holding a card with a
     * handle bar above the given content. Taps on the card itself are swallowed.
     */
    public static final void contentCard(Function0 onDismiss, ContentPadding modifier, Callback3 content, Composer2 composer, int changed) {
        composer.startRestartGroup(377419400);
        // onDismiss is compared only when the caller left bits 1–2 empty. The modifier slot is
        // always set to 0x30 and never compared, and content fills the 0x180 pair on the next
        // line.
        int dirty = ((changed & 6) == 0 ? (composer.changedInstance(onDismiss) ? 4 : 2) | changed : changed) | 0x30;
        int dirty2 = (changed & 0x180) == 0 ? dirty | (composer.changedInstance(content) ? 256 : 128) : dirty;
        ContentPadding usedModifier;
        // 0x93 keeps bit 0 and the unchanged bits of onDismiss (2), modifier (16) and content
        // (128). Since the modifier always contributes 16, the body is skipped only when onDismiss
        // and content are both unchanged: 2 | 16 | 128 = 146.
        if (composer.shouldExecute(dirty2 & 1, (dirty2 & 0x93) != 146)) {
            IpodSkin skin = (IpodSkin) composer.consume(LocalAppColors.current);
            ScaleElement fillMaxSize = LayoutModifiers.fillSize;
            // The scrim covers the full size with the skin shade at 55% alpha.
            long alpha = PackedColor.withAlpha(skin.shade, 0.55f);
            ShapeSpec roundedShape = Log2.roundedShape;
            ContentPadding background = SurfaceModifiers.background(fillMaxSize, alpha, roundedShape);
            // The interaction source is remembered on first composition, so the scrim's clickable
            // keeps the same object across recompositions.
            Object rememberedValue = composer.rememberedValue();
            Arrangement2 empty = ComposeSpacing.EMPTY;
            if (rememberedValue == empty) {
                rememberedValue = new NodeValue();
                composer.updateRememberedValue(rememberedValue);
            }
            // Tapping anywhere on the scrim outside the card calls onDismiss.
            ContentPadding scrim = ClickableModifiers.clickable(background, (NodeValue) rememberedValue, null, false, null, onDismiss, 28);
            // The outer box uses TopStart, so the card's final position comes from the align call
            // below, not from the box policy.
            LayoutPolicy measurePolicy = LayoutFactory.boxMeasurePolicy(Arrangement2.TopStart, false);
            int currentCompositeKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap currentCompositionContext = composer.currentCompositionContext();
            ContentPadding materialized = Animations.materialize(composer, scrim);
            RecomposeHelpers.instance.getClass();
            composer.startReusableNode();
            boolean inserting = composer.inserting;
            NodeConstructor constructor = NodeFactory.constructor;
            if (inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            NodeSetter setMeasurePolicy = Arrangement2.StartAligned;
            ComposeNodeSetter.set(composer, measurePolicy, setMeasurePolicy);
            NodeSetter setCompositionContext = Arrangement2.SpaceAround;
            ComposeNodeSetter.set(composer, currentCompositionContext, setCompositionContext);
            Integer keyHash = currentCompositeKeyHash;
            NodeSetter setCompositeKeyHash = Arrangement2.TopAligned;
            ComposeNodeSetter.set(composer, keyHash, setCompositeKeyHash);
            ComposeNodeSetter.endNode(composer);
            NodeSetter setModifier = Arrangement2.SpaceBetween;
            ComposeNodeSetter.set(composer, materialized, setModifier);
            Modifier3 companion = Modifier3.companion;
            ContentPadding fillMaxWidth = LayoutModifiers.fillWidthFraction(companion, 1f);
            AlignmentBias alignment = Arrangement2.boxAlignment;
            // The card is full width and aligned inside the scrim box by boxAlignment.
            ContentPadding aligned = BoxScopes.instance.align(fillMaxWidth, alignment);
            ColorToken cardShape = iconPadding;
            // The shared top-rounded shape is used for both the clip and the 1f border, with the
            // border at 35% alpha of the skin border colour.
            ContentPadding card = BorderModifiers.border(ClipModifiers.withBackground(Animations.clip(aligned, cardShape), skin), 1f, PackedColor.withAlpha(skin.border, 0.35f), cardShape);
            Object rememberedValue2 = composer.rememberedValue();
            // The card gets its own remembered interaction source, separate from the scrim's.
            if (rememberedValue2 == empty) {
                rememberedValue2 = new NodeValue();
                composer.updateRememberedValue(rememberedValue2);
            }
            NodeValue cardInteractions = (NodeValue) rememberedValue2;
            Object rememberedValue3 = composer.rememberedValue();
            if (rememberedValue3 == empty) {
                // A remembered NoOpAction becomes the card's click handler. Remembering it keeps
                // the handler's identity stable, so the clickable is not rebuilt on every pass.
                rememberedValue3 = new NoOpAction((byte) 4);
                composer.updateRememberedValue(rememberedValue3);
            }
            // The fade transition is applied first and the default transition on top of it.
            ContentPadding cardModifier = SurfaceModifiers.applyTransition(SurfaceModifiers.applyTransition(ClickableModifiers.clickable(card, cardInteractions, null, false, null, (Function0) rememberedValue3, 28), SurfaceModifiers.fadeTransition), SurfaceModifiers.defaultTransition);
            // A top-arranged column stacks the handle bar above the caller's content.
            ColumnPolicy columnPolicy = RememberedPairs.rememberPair(LayoutArrangements.DEFAULT_ARRANGEMENT, Arrangement2.Top, composer, 0);
            int currentCompositeKeyHash2 = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap currentCompositionContext2 = composer.currentCompositionContext();
            ContentPadding materialized2 = Animations.materialize(composer, cardModifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            ComposeNodeSetter.set(composer, columnPolicy, setMeasurePolicy);
            ComposeNodeSetter.set(composer, currentCompositionContext2, setCompositionContext);
            // Writes the column's key hash in the same setter slot the outer box used.
            CompositeHashes.apply(currentCompositeKeyHash2, composer, setCompositeKeyHash, composer);
            ComposeNodeSetter.set(composer, materialized2, setModifier);
            // The handle bar is clipped to the sizeSpec shape and filled with the secondary text
            // colour at 35% alpha.
            ContentPadding handle = SurfaceModifiers.background(Animations.clip(LayoutModifiers.paddingValues(Log2.paddingSides(companion, 0f, 10f, 0f, 6f, 5), 38f, 4f), PaddingValuesFactory.sizeSpec), PackedColor.withAlpha(skin.textSecondary, 0.35f), roundedShape);
            VerticalBias centerVertically = Arrangement2.centerVertically;
            // ValueNodeElement2 with centerVertically is appended to the handle's modifier to
            // position it within the column.
            LayoutFactory.box(handle.then(new ValueNodeElement2(centerVertically)), composer, 0);
            // The caller's content bits (0x180) are shifted right by 3 into the 0x30 slot, and 6
            // is added for the receiver. For unchanged content, 128 >> 3 = 16, and 16 | 6 = 22.
            Integer contentChanged = dirty2 >> 3 & 0x70 | 6;
            content.invoke(WeightFactory.instance, composer, contentChanged);
            // The first close ends the column node and the second ends the outer box; removing
            // either leaves the groups unbalanced.
            composer.endReplaceableGroup(true);
            composer.endReplaceableGroup(true);
            // The body never reads the modifier argument. After a run the restart block receives
            // the empty companion; after a skip it receives the incoming value.
            usedModifier = companion;
        } else {
            composer.skipToGroupEnd();
            usedModifier = modifier;
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new RecomposeUpdate(onDismiss, usedModifier, content, changed, (byte) 9);
        }
    }

    /** Status line for the link field: the matching package, or a hint about the input. */
    public static final void statusMessage(String text, String link, String packageName, boolean lookupFinished, boolean fromClipboard, Composer2 composer, int changed) {
        composer.startRestartGroup(453508592);
        // Five arguments, one bit pair each: text 4/2, link 32/16, packageName 256/128,
        // lookupFinished 2048/1024, fromClipboard 16384/8192.
        int dirty = changed | (composer.changed(text) ? 4 : 2) | (composer.changed(link) ? 32 : 16) | (composer.changed(packageName) ? 256 : 128) | (composer.changed(lookupFinished) ? 2048 : 1024)
                | (composer.changed(fromClipboard) ? 16384 : 8192);
        // 0x2493 keeps bit 0 and each argument's unchanged bit; 9362 = 2 + 16 + 128 + 1024 + 8192
        // means all five are unchanged, so the body is skipped.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x2493) != 9362)) {
            IpodSkin skin = (IpodSkin) composer.consume(LocalAppColors.current);
            // The branch order decides the message: a match first, then a finished lookup with no
            // match, then pending, then messages about the raw input. For example, a non-null link
            // with a null package and lookupFinished false shows "Checking…".
            if (link != null && packageName != null) {
                composer.startReplaceableGroup(2030066944);
                HorizontalBias centerHorizontally = Arrangement2.centerHorizontally;
                // A row holds the check badge, a spacer and the message, with items centred by
                // centerHorizontally.
                RowPolicy rowPolicy = CardStyles.remember(LayoutArrangements.START_SPACER, centerHorizontally, composer, 48);
                int currentCompositeKeyHash = Long.hashCode(composer.compoundKeyHash);
                LocalValueMap currentCompositionContext = composer.currentCompositionContext();
                Modifier3 companion = Modifier3.companion;
                ContentPadding materialized = Animations.materialize(composer, companion);
                RecomposeHelpers.instance.getClass();
                composer.startReusableNode();
                boolean inserting = composer.inserting;
                NodeConstructor constructor = NodeFactory.constructor;
                if (inserting) {
                    composer.createNode(constructor);
                } else {
                    composer.useNode();
                }
                NodeSetter setMeasurePolicy = Arrangement2.StartAligned;
                ComposeNodeSetter.set(composer, rowPolicy, setMeasurePolicy);
                NodeSetter setCompositionContext = Arrangement2.SpaceAround;
                ComposeNodeSetter.set(composer, currentCompositionContext, setCompositionContext);
                Integer keyHash = currentCompositeKeyHash;
                NodeSetter setCompositeKeyHash = Arrangement2.TopAligned;
                ComposeNodeSetter.set(composer, keyHash, setCompositeKeyHash);
                ComposeNodeSetter.endNode(composer);
                NodeSetter setModifier = Arrangement2.SpaceBetween;
                ComposeNodeSetter.set(composer, materialized, setModifier);
                // The badge is an 18f box clipped to the sizeSpec shape and filled with the accent
                // colour, carrying a check icon in onAccent.
                ContentPadding background = SurfaceModifiers.background(Animations.clip(LayoutModifiers.padding(companion, 18f), PaddingValuesFactory.sizeSpec), skin.accent, Log2.roundedShape);
                LayoutPolicy measurePolicy = LayoutFactory.boxMeasurePolicy(Arrangement2.center, false);
                int currentCompositeKeyHash2 = Long.hashCode(composer.compoundKeyHash);
                LocalValueMap currentCompositionContext2 = composer.currentCompositionContext();
                ContentPadding materialized2 = Animations.materialize(composer, background);
                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode(constructor);
                } else {
                    composer.useNode();
                }
                ComposeNodeSetter.set(composer, measurePolicy, setMeasurePolicy);
                ComposeNodeSetter.set(composer, currentCompositionContext2, setCompositionContext);
                CompositeHashes.apply(currentCompositeKeyHash2, composer, setCompositeKeyHash, composer);
                ComposeNodeSetter.set(composer, materialized2, setModifier);
                long j = skin.onAccent;
                ActionDispatcher.icon(R.drawable.ic_fmi_check, null, LayoutModifiers.padding(companion, 11f), j, composer, 432);
                composer.endReplaceableGroup(true);
                // The 8f spacer separates the badge from the text.
                ComposeNodeSetter.spacer(composer, LayoutModifiers.paddingVertical(companion, 8f));
                // packageName is non-null in this branch, so concat always gets a value.
                String message = "Imports with ".concat(packageName);
                TypeStyle style = ((AppTheme) composer.consume(LocalTheme.current)).bodyStyle;
                long j2 = skin.textPrimary;
                FontWeightSpec weight = FontWeightSpec.DemiBold;
                TextComposable.text(message, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        TypeStyle.copy(style, j2, StateFactory.sp(13), weight, null, null, 0L, 0, 0L, null, 16777208), composer, 0, 0, 131070);
                composer.endReplaceableGroup(true);
                composer.endReplaceableGroup(false);
            } else if (link != null && lookupFinished) {
                composer.startReplaceableGroup(2030089449);
                captionText("No installed package imports this link. Find one in Packages.", ColorConstants.hintColor, composer, 6);
                composer.endReplaceableGroup(false);
            } else if (link != null) {
                composer.startReplaceableGroup(2030093051);
                captionText("Checking…", skin.textSecondary, composer, 6);
                composer.endReplaceableGroup(false);
            } else if (fromClipboard && StringsKt.isBlank(text)) {
                composer.startReplaceableGroup(2030095778);
                captionText("The clipboard is empty", ColorConstants.hintColor, composer, 6);
                composer.endReplaceableGroup(false);
            } else if (!fromClipboard && StringsKt.isBlank(text)) {
                composer.startReplaceableGroup(2030100835);
                captionText("Nothing is downloaded until you choose the tracks", skin.textSecondary, composer, 6);
                composer.endReplaceableGroup(false);
            } else {
                composer.startReplaceableGroup(2030098813);
                captionText("That isn't a link", ColorConstants.hintColor, composer, 6);
                composer.endReplaceableGroup(false);
            }
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            // The restart block captures all five arguments and the original changed flags.
            scope.block = new VoiceChoiceLambda(text, link, packageName, lookupFinished, fromClipboard, changed);
        }
    }

    /** A filled check dot or an empty ring, animated as a row is toggled. */
    public static final void selectionIndicator(int changed, Composer2 composer, IpodSkin skin, boolean selected) {
        composer.startRestartGroup(205233939);
        int dirty;
        // selected is compared only when the caller left bits 1–2 empty, and skin only when bits
        // 4–5 are empty. This lets importItemRow pass its own selection bits through.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(selected) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(skin) ? 32 : 16;
        }
        if (composer.shouldExecute(dirty & 1, (dirty & 0x13) != 18)) {
            // The fill animates between transparent and the accent, using the same tweenSpec
            // arguments as the row tint in importItemRow, so the dot and the row change together.
            IntegerSpec animateColor = AnimationsColor.animateColor(selected ? skin.accent : PackedColor.Transparent, ActionDispatcher.tweenSpec(160, 6, null), "dotFill", composer, 432, 8);
            Modifier3 companion = Modifier3.companion;
            ContentPadding padding = LayoutModifiers.padding(companion, 22f);
            ColorToken colorToken = PaddingValuesFactory.sizeSpec;
            // The border width is 0 when selected and 1.5f otherwise. An unselected item therefore
            // shows an empty ring in 50% secondary colour, and a selected one shows a filled dot.
            ContentPadding then = BorderModifiers.border(SurfaceModifiers.background(Animations.clip(padding, colorToken), ((PackedColor) animateColor.getValue()).value, Log2.roundedShape), selected ? 0f : 1.5f, PackedColor.withAlpha(skin.textSecondary, 0.5f), colorToken);
            LayoutPolicy measurePolicy = LayoutFactory.boxMeasurePolicy(Arrangement2.center, false);
            int currentCompositeKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap currentCompositionContext = composer.currentCompositionContext();
            ContentPadding materialized = Animations.materialize(composer, then);
            RecomposeHelpers.instance.getClass();
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(NodeFactory.constructor);
            } else {
                composer.useNode();
            }
            ComposeNodeSetter.set(composer, measurePolicy, Arrangement2.StartAligned);
            ComposeNodeSetter.set(composer, currentCompositionContext, Arrangement2.SpaceAround);
            ComposeNodeSetter.set(composer, currentCompositeKeyHash, Arrangement2.TopAligned);
            ComposeNodeSetter.endNode(composer);
            ComposeNodeSetter.set(composer, materialized, Arrangement2.SpaceBetween);
            // The check icon is drawn only when selected. The empty group in the other branch
            // keeps the group keys distinct, so toggling replaces the slot cleanly.
            if (selected) {
                composer.startReplaceableGroup(1994049553);
                long j = skin.onAccent;
                ActionDispatcher.icon(R.drawable.ic_fmi_check, null, LayoutModifiers.padding(companion, 13f), j, composer, 432);
                composer.endReplaceableGroup(false);
            } else {
                composer.startReplaceableGroup(1994144041);
                composer.endReplaceableGroup(false);
            }
            composer.endReplaceableGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new SelectionIndicatorUpdate(changed, skin, selected);
        }
    }

    /** A content card built around the given label. */
    public static final void labeledCard(String labelText, Function0 onClick, Composer2 composer, int changed) {
        // Calling getClass on a null argument throws a NullPointerException before any group is
        // opened, so the composer is never left half-started.
        labelText.getClass();
        onClick.getClass();
        composer.startRestartGroup(1201799067);
        // Both arguments are always compared: labelText with changed, onClick with
        // changedInstance.
        int dirty = (composer.changed(labelText) ? 4 : 2) | changed | (composer.changedInstance(onClick) ? 32 : 16);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x13) != 18)) {
            IpodSkin skin = (IpodSkin) composer.consume(LocalAppColors.current);
            // onClick doubles as the card's dismiss action. Shifting by 3 and masking with 0xe
            // moves onClick's 16/32 bits into the first slot as 2/4, and 0x180 marks the content
            // slot.
            contentCard(onClick, null, Animations.composableLambda(-1441785530, new LabeledCardContent(skin, labelText, onClick, (byte) 10), composer), composer, dirty >> 3 & 0xe | 0x180);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new LabeledCardUpdate(labelText, onClick, changed, (byte) 1);
        }
    }

    /** Hosts the link form; onDismiss is handed to the host as its dismiss action. */
    public static final void scaffoldLayout(Function2 lookup, Function1 onSubmit, Function0 onDismiss, Composer2 composer, int changed) {
        // Null checks run before the restart group opens, as in labeledCard.
        lookup.getClass();
        onSubmit.getClass();
        onDismiss.getClass();
        composer.startRestartGroup(1382384094);
        int dirty;
        if ((changed & 6) == 0) {
            // When bit 3 of changed is set, lookup is compared with changedInstance; otherwise it
            // is compared with changed.
            dirty = (((changed & 8) == 0 ? composer.changed(lookup) : composer.changedInstance(lookup)) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changedInstance(onSubmit) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composer.changedInstance(onDismiss) ? 256 : 128;
        }
        if (composer.shouldExecute(dirty & 1, (dirty & 0x93) != 146)) {
            // Shifting by 6 and masking with 0xe moves onDismiss's 128/256 bits into the first
            // slot as 2/4. The host also receives onDismiss directly, and the form lambda captures
            // lookup, onSubmit and onDismiss.
            MediaUtil.EmbeddedAndroidView(onDismiss, new SyncOptions(231, false, false), Animations.composableLambda(1675171957, new ImportFormLambda(lookup, onSubmit, onDismiss), composer),
                    composer, dirty >> 6 & 0xe | 0x1b0);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            // RecomposeUpdate is built with byte 8 here; contentCard builds the same type with
            // byte 9.
            scope.block = new RecomposeUpdate(lookup, onSubmit, onDismiss, changed, (byte) 8);
        }
    }

    /** The link entry card: keeps the typed text, parses a link from it and looks it up. */
    public static final void urlInputForm(Function2 lookup, Function1 onSubmit, Function0 onDismiss, Composer2 composer, int changed) {
        composer.startRestartGroup(662482103);
        // lookup is compared with changed, and onSubmit and onDismiss with changedInstance; caller
        // bits are simply OR-ed in.
        int dirty = (composer.changed(lookup) ? 4 : 2) | changed | (composer.changedInstance(onSubmit) ? 32 : 16) | (composer.changedInstance(onDismiss) ? 256 : 128);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x93) != 146)) {
            IpodSkin skin = (IpodSkin) composer.consume(LocalAppColors.current);
            Context context = (Context) composer.consume(ContextLocals.context);
            Object rememberedValue = composer.rememberedValue();
            Arrangement2 empty = ComposeSpacing.EMPTY;
            if (rememberedValue == empty) {
                // The typed text starts empty and survives recompositions because it is
                // remembered.
                rememberedValue = StateFactory.mutableStateOf("");
                composer.updateRememberedValue(rememberedValue);
            }
            ValueState urlState = (ValueState) rememberedValue;
            Object rememberedValue2 = composer.rememberedValue();
            if (rememberedValue2 == empty) {
                // Starts false and is handed to the paste screen, which can change it.
                rememberedValue2 = StateFactory.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue2);
            }
            ValueState clipboardState = (ValueState) rememberedValue2;
            // Reading the state value here also makes this composition re-run when the text
            // changes.
            boolean urlChanged = composer.changed((String) urlState.getValue());
            Object rememberedValue3 = composer.rememberedValue();
            // The link is re-parsed only when the text changed or on first composition. The result
            // may be null; statusMessage treats null as "no link".
            if (urlChanged || rememberedValue3 == empty) {
                Regex linkPattern = ClipboardParser.linkPattern;
                rememberedValue3 = ClipboardParser.parse((String) urlState.getValue());
                composer.updateRememberedValue(rememberedValue3);
            }
            String link = (String) rememberedValue3;
            Object rememberedValue4 = composer.rememberedValue();
            if (rememberedValue4 == empty) {
                // Starts null and is shared by the effect block and the paste screen.
                rememberedValue4 = StateFactory.mutableStateOf(null);
                composer.updateRememberedValue(rememberedValue4);
            }
            ValueState confirmClipboardRead = (ValueState) rememberedValue4;
            Object rememberedValue5 = composer.rememberedValue();
            if (rememberedValue5 == empty) {
                // Starts false and is given to the effect block and the paste screen.
                rememberedValue5 = StateFactory.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue5);
            }
            ValueState lookupDone = (ValueState) rememberedValue5;
            // The effect block is rebuilt when the parsed link changes or when lookup was reported
            // changed (its bits equal 4), so the effect always captures the current lookup
            // function.
            boolean effectChanged = composer.changed(link) | (dirty & 0xe) == 4;
            Object rememberedValue6 = composer.rememberedValue();
            if (effectChanged || rememberedValue6 == empty) {
                // The block receives the link, the completion flag, the lookup function and the
                // clipboard-confirm state; it is stored so unchanged passes reuse it.
                EffectBlock block = new EffectBlock(link, lookupDone, lookup, confirmClipboardRead, null);
                composer.updateRememberedValue(block);
                rememberedValue6 = block;
            }
            // Re-runs the lookup whenever the parsed link changes.
            ComposeHelpers.rememberCoroutine(composer, link, (Function2) rememberedValue6);
            // Every remembered state goes into the card's content lambda. onDismiss's bits are
            // shifted into contentCard's first slot, and 0x180 marks content.
            contentCard(onDismiss, null, Animations.composableLambda(1882437282, new PasteLinkScreen(skin, link, onSubmit, urlState, confirmClipboardRead, clipboardState, context, lookupDone, onDismiss), composer),
                    composer, dirty >> 6 & 0xe | 0x180);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            // The restart block reuses ImportFormLambda through a constructor that also takes
            // changed.
            scope.block = new ImportFormLambda(lookup, onSubmit, onDismiss, changed);
        }
    }

    /** A content card with fixed content. */
    public static final void footerCard(Function0 onClick, Composer2 composer, int changed) {
        onClick.getClass();
        composer.startRestartGroup(544223736);
        // A single argument, so only bits 1–2 and bit 0 matter in the skip test below.
        int dirty = (composer.changedInstance(onClick) ? 4 : 2) | changed;
        if (composer.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
            IpodSkin skin = (IpodSkin) composer.consume(LocalAppColors.current);
            // onClick's bits already sit in the first slot, so dirty & 0xe passes them through
            // unchanged as the dismiss bits.
            contentCard(onClick, null, Animations.composableLambda(-1981974163, new FooterCardContent(skin, (byte) 3), composer), composer, dirty & 0xe | 0x180);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new DialogActionHandler(onClick, changed, (byte) 4);
        }
    }

    /** One track row: number, title, artist, optional duration and a selection dot; a tap calls onClick. */
    public static final void importItemRow(ImportItem importItem, int index, boolean isSelected, Function0 onClick, Composer2 composer, int changed) {
        composer.startRestartGroup(-1632253816);
        // Four arguments: importItem 4/2 by instance, index 32/16, isSelected 256/128, onClick
        // 2048/1024 by instance.
        int dirty = changed | (composer.changedInstance(importItem) ? 4 : 2) | (composer.changed(index) ? 32 : 16) | (composer.changed(isSelected) ? 256 : 128) | (composer.changedInstance(onClick) ? 2048 : 1024);
        // 1170 = 2 + 16 + 128 + 1024, the unchanged bits of all four arguments; any changed
        // argument or bit 0 makes the body run.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x493) != 1170)) {
            IpodSkin skin = (IpodSkin) composer.consume(LocalAppColors.current);
            // A selected row is tinted with the accent at 10% alpha; an unselected one fades to
            // transparent.
            IntegerSpec animateColor = AnimationsColor.animateColor(isSelected ? PackedColor.withAlpha(skin.accent, 0.1f) : PackedColor.Transparent, ActionDispatcher.tweenSpec(160, 6, null), "rowTint", composer, 432, 8);
            Modifier3 companion = Modifier3.companion;
            // Full width with outer 6f/1f padding, then a 12f clip, the animated background and a
            // ripple click. The inner 12f/10f padding comes after the clickable, so the whole
            // padded row is tappable.
            ContentPadding base = Log2.paddingSymmetric(ClickableModifiers.clickableRipple(SurfaceModifiers.background(Animations.clip(Log2.paddingSymmetric(LayoutModifiers.fillWidthFraction(companion, 1f), 6f, 1f), PaddingValuesFactory.uniform(12f)), ((PackedColor) animateColor.getValue()).value,
                    Log2.roundedShape), false, null, new ClickRole(1), onClick, 11), 12f, 10f);
            HorizontalBias centerHorizontally = Arrangement2.centerHorizontally;
            RowPolicy rowPolicy = CardStyles.remember(LayoutArrangements.START_SPACER, centerHorizontally, composer, 48);
            int currentCompositeKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap currentCompositionContext = composer.currentCompositionContext();
            ContentPadding materialized = Animations.materialize(composer, base);
            RecomposeHelpers.instance.getClass();
            composer.startReusableNode();
            boolean inserting = composer.inserting;
            NodeConstructor constructor = NodeFactory.constructor;
            if (inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            NodeSetter setMeasurePolicy = Arrangement2.StartAligned;
            ComposeNodeSetter.set(composer, rowPolicy, setMeasurePolicy);
            NodeSetter setCompositionContext = Arrangement2.SpaceAround;
            ComposeNodeSetter.set(composer, currentCompositionContext, setCompositionContext);
            Integer keyHash = currentCompositeKeyHash;
            NodeSetter setCompositeKeyHash = Arrangement2.TopAligned;
            ComposeNodeSetter.set(composer, keyHash, setCompositeKeyHash);
            ComposeNodeSetter.endNode(composer);
            NodeSetter setModifier = Arrangement2.SpaceBetween;
            ComposeNodeSetter.set(composer, materialized, setModifier);
            // The number shown is the index as passed, so the caller decides whether numbering
            // starts at 0 or 1.
            String str = String.valueOf(index);
            CodecHolder theme = LocalTheme.current;
            TypeStyle patched = TypeStyle.copy(((AppTheme) composer.consume(theme)).captionStyle, PackedColor.withAlpha(skin.textSecondary, 0.75f), StateFactory.sp(12), FontWeightSpec.Emphasized, null, null, 0L, 0, 0L, null, 16777208);
            // The number sits in a 22f slot with TextAlignValue(6), so one- and two-digit numbers
            // line up.
            TextComposable.text(str, LayoutModifiers.paddingVertical(companion, 22f), 0L, 0L, null, 0L, new TextAlignValue(6), 0L, 0, false, 0, 0, patched, composer, 48, 0, 130044);
            ComposeNodeSetter.spacer(composer, LayoutModifiers.paddingVertical(companion, 12f));
            // coerceAtMost(1f, Float.MAX_VALUE) yields 1f. The title column therefore takes the
            // leftover width, keeping the duration and dot at the end of the row.
            WeightModifier weightModifier = new WeightModifier(RangesKt.coerceAtMost(1f, Float.MAX_VALUE), true);
            ColumnPolicy columnPolicy = RememberedPairs.rememberPair(LayoutArrangements.DEFAULT_ARRANGEMENT, Arrangement2.Top, composer, 0);
            int currentCompositeKeyHash2 = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap currentCompositionContext2 = composer.currentCompositionContext();
            ContentPadding materialized2 = Animations.materialize(composer, weightModifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            ComposeNodeSetter.set(composer, columnPolicy, setMeasurePolicy);
            ComposeNodeSetter.set(composer, currentCompositionContext2, setCompositionContext);
            CompositeHashes.apply(currentCompositeKeyHash2, composer, setCompositeKeyHash, composer);
            ComposeNodeSetter.set(composer, materialized2, setModifier);
            String title = importItem.getTitle();
            TypeStyle style2 = ((AppTheme) composer.consume(theme)).titleStyle;
            long textPrimary = skin.textPrimary;
            // Unselected titles are dimmed to 62% of the primary colour and use Regular weight;
            // selected titles use full colour and DemiBold.
            long titleColor = !isSelected ? PackedColor.withAlpha(textPrimary, 0.62f) : textPrimary;
            FontWeightSpec weight = isSelected ? FontWeightSpec.DemiBold : FontWeightSpec.Regular;
            TextComposable.text(title, null, 0L, 0L, null, 0L, null, 0L, 2, false, 1, 0,
                    TypeStyle.copy(style2, titleColor, StateFactory.spValue(14.5d), weight, null, null, 0L, 0, 0L, null, 16777208), composer, 0, 24960, 110590);
            TextComposable.text(importItem.getArtist(), null, 0L, 0L, null, 0L, null, 0L, 2, false, 1, 0,
                    TypeStyle.copy(((AppTheme) composer.consume(theme)).subtitleStyle, skin.textSecondary, StateFactory.sp(12), null, null, null, 0L, 0, 0L, null, 16777212), composer, 0, 24960,
                    110590);
            composer.endReplaceableGroup(true);
            Long durationMs = importItem.getDurationMs();
            // A duration is shown only when it is present and above zero, so null, 0 or negative
            // values show nothing.
            if (durationMs != null && durationMs > 0L) {
                composer.startReplaceableGroup(-1941589940);
                String duration = SealedDescriptorFactory.formatDuration(durationMs);
                TypeStyle style4 = TypeStyle.copy(((AppTheme) composer.consume(theme)).labelStyle, skin.textSecondary, StateFactory.spValue(11.5d), null, null, null, 0L, 0, 0L, null, 16777212);
                TextComposable.text(duration, Log2.paddingDefaulted(companion, 10f, 0f, 2), 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, style4, composer, 48, 0, 131068);
                composer.endReplaceableGroup(false);
            } else {
                composer.startReplaceableGroup(-1941347458);
                composer.endReplaceableGroup(false);
            }
            // Shifting by 6 and masking with 0xe moves isSelected's 128/256 bits into the first
            // slot as 2/4. Skin bits are left at 0, so selectionIndicator compares the skin
            // itself.
            selectionIndicator(dirty >> 6 & 0xe, composer, skin, isSelected);
            composer.endReplaceableGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new ImportItemRowUpdate(importItem, index, isSelected, onClick, changed);
        }
    }

    /** The preview card; every item starts out selected. */
    public static final void importPreviewList(ImportPreview importPreview, Function1 onImport, Function0 onDismiss, Composer2 composer, int changed) {
        importPreview.getClass();
        onImport.getClass();
        onDismiss.getClass();
        composer.startRestartGroup(1679868558);
        int dirty = (composer.changedInstance(importPreview) ? 4 : 2) | changed | (composer.changedInstance(onImport) ? 32 : 16) | (composer.changedInstance(onDismiss) ? 256 : 128);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x93) != 146)) {
            IpodSkin skin = (IpodSkin) composer.consume(LocalAppColors.current);
            // The selection is rebuilt from the item ids on first composition or whenever a
            // different preview arrives, so earlier choices are dropped. For a preview with three
            // items, all three ids start out selected.
            boolean previewChanged = composer.changed(importPreview);
            Object rememberedValue = composer.rememberedValue();
            if (previewChanged || rememberedValue == ComposeSpacing.EMPTY) {
                Iterable items = importPreview.getItems();
                ArrayList ids = new ArrayList<>(CollectionsKt.h(items));
                // Ids are collected in item order.
                for (ImportItem item : (Iterable<ImportItem>) items) {
                    ids.add(item.getId());
                }
                String[] idArray = (String[]) ids.toArray(new String[0]);
                Object[] copyOf = Arrays.copyOf(idArray, idArray.length);
                // The observable list is created here and filled before being stored, so the
                // stored value already holds every id.
                ObservableList selection = new ObservableList();
                rememberedValue = selection;
                selection.addAll(ArraysKt.toList(copyOf));
                composer.updateRememberedValue(rememberedValue);
            }
            ObservableList selectedIds = (ObservableList) rememberedValue;
            // Recomputed on each run by comparing counts: 5 of 5 selected gives true, and
            // deselecting one gives 4 against 5, which is false. An empty preview gives 0 == 0,
            // which is true.
            boolean allSelected = selectedIds.size() == importPreview.getItems().size();
            // The content lambda receives the live selection list along with the flag, the preview
            // and both callbacks. onDismiss's bits are moved into contentCard's first slot.
            contentCard(onDismiss, null, Animations.composableLambda(1857769283, new ImportPreviewLambda(skin, importPreview, selectedIds, allSelected, onDismiss, onImport), composer), composer,
                    dirty >> 6 & 0xe | 0x180);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new PreviewListUpdate(importPreview, onImport, onDismiss, changed, (byte) 15);
        }
    }

    /** A small, quiet line of helper text. */
    public static final void captionText(String str, long j, Composer2 composer, int changed) {
        composer.startRestartGroup(-936727433);
        // Only the colour is compared; the text's bits come only from the caller, so without them
        // the body runs on every pass.
        int dirty = changed | (composer.changed(j) ? 32 : 16);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x13) != 18)) {
            // The subtitle style is copied with the given colour at 12.5 sp; weight and the other
            // fields keep the theme's values.
            TypeStyle patched = TypeStyle.copy(((AppTheme) composer.consume(LocalTheme.current)).subtitleStyle, j, StateFactory.spValue(12.5d), null, null, null, 0L, 0, 0L, null, 16777212);
            TextComposable.text(str, LayoutModifiers.paddingRange(Modifier3.companion, 18f, 0f, 2), 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, patched, composer, 54, 0, 131068);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new CaptionTextUpdate(str, j, changed, (byte) 2);
        }
    }
}
