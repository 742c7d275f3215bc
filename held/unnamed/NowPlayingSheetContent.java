/*
 * Builds the now-playing sheet inside a constraints-aware box. A full-size column holds a rounded,
 * bordered panel and, below it, a sheet layout whose width comes from the box's maximum width and
 * height. The panel stacks a clickable header with the title and item count, then either a "No
 * items found" message or a lazy queue list, then an optional clickable subtitle row. Queue,
 * position, item callback and sheet state are shared between the list content and the navigation
 * content given to the sheet. Nodes open with startNode and close with endGroup(true), branch
 * groups use startGroup and endGroup(false), and these pairs must stay balanced.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.ranges.RangesKt;

public final class NowPlayingSheetContent implements Function3 {
    public final ListScrollState listState;
    public final IpodSkin playback;
    public final List queue;
    /**
     * Passed only to the navigation content rendered in the sheet.
     */
    public final boolean expanded;
    public final MutableState sheetState;
    /**
     * Text placed before the parenthesised item count in the header.
     */
    public final String countPrefix;
    public final Function1 onItemClick;
    /**
     * Passed as scrollTop to both the queue list content and the navigation content, and used as a
     * remember key for the list.
     */
    public final int position;
    public final Function0 onSubtitleClick;
    public final String subtitle;
    public final String title;
    public final Function0 onTitleClick;

    public NowPlayingSheetContent(IpodSkin playback, Function0 onTitleClick, List queue,
                                  ListScrollState listState, int position, Function1 onItemClick,
                                  String subtitle, Function0 onSubtitleClick, String title,
                                  String countPrefix, MutableState sheetState, boolean expanded) {
        this.playback = playback;
        this.onTitleClick = onTitleClick;
        this.queue = queue;
        this.listState = listState;
        this.position = position;
        this.onItemClick = onItemClick;
        this.subtitle = subtitle;
        this.onSubtitleClick = onSubtitleClick;
        this.title = title;
        this.countPrefix = countPrefix;
        this.sheetState = sheetState;
        this.expanded = expanded;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        BoxConstraintsScope boxConstraintsScope = (BoxConstraintsScope) obj;
        Composer composer = (Composer) obj2;
        int i = (Integer) obj3;
        boxConstraintsScope.getClass();
        // When the caller has not recorded whether the scope changed (bits 2 and 4 both clear),
        // the composer is asked: 4 marks it changed, 2 unchanged.
        if ((i & 6) == 0) {
            if (composer.changed(boxConstraintsScope)) {
                i |= 4;
            } else {
                i |= 2;
            }
        }
        // Runs unless the flags masked with 19 equal 18. A caller passing 16 with an unchanged
        // scope gets i = 18 and the group can skip; with a changed scope, i = 20, and 20 & 19 =
        // 16, so the body runs.
        if (composer.shouldRun(i & 1, (i & 19) != 18)) {
            // Width is computed before any node opens and is used only at the end, when the sheet
            // is rendered.
            float containerWidth = SheetLayout.computeWidth(boxConstraintsScope.maxWidth(), boxConstraintsScope.maxHeight());
            // The same fill-size modifier sizes both the outer column and the empty-state box.
            FillModifier outerExpandAll = LayoutModifiers.fillSize;
            HorizontalAlignment start = LayoutDefaults.start;
            VerticalArrangement top = Arrangements.top;
            ColumnMeasurePolicy columnPolicy = ColumnLayouts.measurePolicy(top, start, composer, 0);
            int keyHash = Long.hashCode(composer.keyHash);
            LocalMap locals = composer.currentLocals();
            Modifier outerModifier = ComposeHelpers.materializeModifier(composer, outerExpandAll);
            // Closed by the final endGroup(true) of the run branch.
            composer.startNode();
            boolean inserting = composer.inserting;
            NodeConstructor nodeFactory = LayoutNode.factory;
            // Creates the layout node on first composition and reuses the existing one on later
            // passes.
            if (inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            NodeSetter setPolicy = LayoutDefaults.setPolicy;
            // Every node in this method sets its policy, locals, key hash and modifier in this
            // order.
            Updater.set(composer, columnPolicy, setPolicy);
            NodeSetter setLocals = LayoutDefaults.setLocals;
            Updater.set(composer, locals, setLocals);
            Integer keyHashValue = keyHash;
            NodeSetter setKeyHash = LayoutDefaults.setKeyHash;
            Updater.set(composer, keyHashValue, setKeyHash);
            Updater.applyPending(composer);
            NodeSetter setModifier = LayoutDefaults.setModifier;
            Updater.set(composer, outerModifier, setModifier);
            // The panel takes weight 1 inside the outer column, fills the width, gets padding of
            // 18 and 10, and is clipped to a 20 corner radius; the skin border uses the same
            // radius, so outline and clip line up.
            Modifier panelModifier = ComposeHelpers.clip(PaddingModifiers.padding(LayoutModifiers.fillWidthFraction(ContentScope.weight(1.0F), 1.0F), 18.0F, 10.0F), RoundedShapes.rounded(20.0F));
            IpodSkin playback = this.playback;
            Modifier borderedPanel = ListHelpers.skinBorder(panelModifier, playback, 20.0F);
            // The panel color paints both the header and the subtitle rows.
            long panel = playback.panel;
            ColumnMeasurePolicy panelPolicy = ColumnLayouts.measurePolicy(top, start, composer, 0);
            int panelKeyHash = Long.hashCode(composer.keyHash);
            LocalMap panelLocals = composer.currentLocals();
            Modifier panelNodeModifier = ComposeHelpers.materializeModifier(composer, borderedPanel);
            // Closed by the endGroup(true) just before the sheet is rendered.
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            Updater.set(composer, panelPolicy, setPolicy);
            Updater.set(composer, panelLocals, setLocals);
            MiscUtils.setKeyHash(panelKeyHash, composer, setKeyHash, composer);
            Updater.set(composer, panelNodeModifier, setModifier);
            EmptyModifier base = EmptyModifier.instance;
            Modifier fullWidth = LayoutModifiers.fillWidthFraction(base, 1.0F);
            ShapeSpec rectangle = PaddingModifiers.rectangleShape;
            Modifier headerBackground = BackgroundModifiers.background(fullWidth, panel, rectangle);
            Function0 onTitleClick = this.onTitleClick;
            // Padding wraps the clickable background, so the padded area is painted and belongs to
            // the tap target; a tap anywhere in the row runs onTitleClick.
            Modifier headerModifier = PaddingModifiers.padding(ClickModifiers.clickable(headerBackground, false, null, null, onTitleClick, 15), 16.0F, 12.0F);
            VerticalAlignment centerVertically = LayoutDefaults.centerVertically;
            HorizontalArrangement startArrangement = Arrangements.start;
            // The row places children from the leading edge and centers them vertically.
            RowMeasurePolicy headerPolicy = RowLayouts.measurePolicy(startArrangement, centerVertically, composer, 48);
            int headerKeyHash = Long.hashCode(composer.keyHash);
            LocalMap headerLocals = composer.currentLocals();
            Modifier headerNodeModifier = ComposeHelpers.materializeModifier(composer, headerModifier);
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            Updater.set(composer, headerPolicy, setPolicy);
            Updater.set(composer, headerLocals, setLocals);
            MiscUtils.setKeyHash(headerKeyHash, composer, setKeyHash, composer);
            Updater.set(composer, headerNodeModifier, setModifier);
            // The title gets a fixed leading marker and a space before the stored title.
            String title = "\u2039 ".concat(this.title);
            CompositionLocalKey typographyLocal = ThemeLocals.typography;
            TextStyle titleBase = ((AppTheme) composer.consume(typographyLocal)).titleStyle;
            long textPrimary = playback.textPrimary;
            FontWeight weight = FontWeight.strong;
            // Title style is the theme title style with the primary text color, 17sp and strong
            // weight.
            TextStyle titleStyle = TextStyle.copy(titleBase, textPrimary, TextUnits.sp(17), weight, null, null, 0L, 0, 0L, null, 16777208);
            // The title width is fixed at 150, so the count text gets the rest of the row.
            TextComposable.text(title, LayoutModifiers.fixedWidth(150.0F), 0L, 0L, null, 0L, null, 0L, 2, false, 1, 0, titleStyle, composer, 48, 24960, 110588);
            // 12-wide gap between the title and the count.
            Updater.spacer(composer, LayoutModifiers.width(base, 12.0F));
            List items = this.queue;
            int count = items.size();
            // The count label is the prefix, a space and the item count in parentheses; for
            // example, prefix "Queue" with 3 items gives "Queue (3)".
            String text = new StringBuilder(this.countPrefix).append(" (").append(count).append(")").toString();
            TextStyle v = TextStyle.copy(((AppTheme) composer.consume(typographyLocal)).captionStyle, playback.textSecondary, TextUnits.sp(13), null, null, null, 0L, 0, 0L, null, 16777212);
            // The weight precondition is checked on the constant 1.0, so it always passes here.
            if (!(1.0F > 0.0)) {
                Requirements.fail("invalid weight; must be greater than zero");
            }
            // Weight 1 lets the count text take the row width left after the title and the gap.
            TextComposable.text(text, new WeightModifier(RangesKt.coerceAtMost(1.0F, Float.MAX_VALUE), true), 0L, 0L, null, 0L, new TextOverflowSpec(6), 0L, 2, false, 1, 0, v, composer, 0, 24960, 109564);
            // Closes the header row node.
            composer.endGroup(true);
            boolean empty = items.isEmpty();
            int scrollTop = this.position;
            Function1 transformed = this.onItemClick;
            MutableState sheetState = this.sheetState;
            // Each branch is wrapped in a group with its own key, so the empty-state and list
            // branches never occupy the same group.
            if (empty) {
                composer.startGroup(-49242335);
                // Centered box that fills the space left in the panel.
                BoxMeasurePolicy boxPolicy = BoxLayouts.measurePolicy(LayoutDefaults.center, false);
                int boxKeyHash = Long.hashCode(composer.keyHash);
                LocalMap boxLocals = composer.currentLocals();
                Modifier boxModifier = ComposeHelpers.materializeModifier(composer, outerExpandAll);
                composer.startNode();
                if (composer.inserting) {
                    composer.createNode(nodeFactory);
                } else {
                    composer.useNode();
                }
                Updater.set(composer, boxPolicy, setPolicy);
                Updater.set(composer, boxLocals, setLocals);
                MiscUtils.setKeyHash(boxKeyHash, composer, setKeyHash, composer);
                Updater.set(composer, boxModifier, setModifier);
                TextComposable.text("No items found", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        TextStyle.copy(((AppTheme) composer.consume(typographyLocal)).bodyStyle, playback.textSecondary, 0L, null, null, null, 0L, 0, 0L, null, 16777214), composer, 6, 0,
                        131070);
                // The first call closes the box node, and the second closes the branch group.
                composer.endGroup(true);
                composer.endGroup(false);
            } else {
                composer.startGroup(-48890082);
                Modifier listModifier = ContentScope.weight(1.0F);
                // The list content is rebuilt on the first run or when the queue, position, skin
                // or item callback changes; the sheet state is passed in but is not one of the
                // keys.
                boolean changed = composer.changedInstance(items) | composer.changedInt(scrollTop) | composer.changed(playback) | composer.changed(transformed);
                Object listContent = composer.rememberedValue();
                if (changed || listContent == ComposerSentinel.empty) {
                    QueueListContent content = new QueueListContent(items, scrollTop, playback, transformed, sheetState);
                    composer.updateRememberedValue(content);
                    listContent = content;
                }
                // The held list state drives the lazy list's scrolling.
                ListHelpers.lazyList(listModifier, this.listState, null, null, null, null, false, null, (Function1) listContent, composer, 0, 508);
                composer.endGroup(false);
            }
            String subtitle = this.subtitle;
            // The subtitle row appears only for a non-empty subtitle; otherwise an empty group
            // under its own key is opened and closed in its place.
            if (subtitle.length() > 0) {
                composer.startGroup(-46256911);
                // The row fills the width, runs onSubtitleClick on tap, is painted with the panel
                // color and is padded 16 and 14.
                Modifier rowMod = PaddingModifiers.padding(BackgroundModifiers.background(ClickModifiers.clickable(LayoutModifiers.fillWidthFraction(base, 1.0F), false, null, null, this.onSubtitleClick, 15), panel, rectangle), 16.0F, 14.0F);
                RowMeasurePolicy subtitlePolicy = RowLayouts.measurePolicy(startArrangement, centerVertically, composer, 48);
                int subtitleKeyHash = Long.hashCode(composer.keyHash);
                LocalMap subtitleLocals = composer.currentLocals();
                Modifier subtitleModifier = ComposeHelpers.materializeModifier(composer, rowMod);
                composer.startNode();
                if (composer.inserting) {
                    composer.createNode(nodeFactory);
                } else {
                    composer.useNode();
                }
                Updater.set(composer, subtitlePolicy, setPolicy);
                Updater.set(composer, subtitleLocals, setLocals);
                MiscUtils.setKeyHash(subtitleKeyHash, composer, setKeyHash, composer);
                Updater.set(composer, subtitleModifier, setModifier);
                long progress = playback.progress;
                // Play icon at size 20, tinted with the skin's progress color.
                IconHelpers.icon(com.garmetix.app.R.drawable.ic_fmi_play, "Now Playing", LayoutModifiers.size(base, 20.0F), progress, composer, 432);
                Updater.spacer(composer, LayoutModifiers.size(base, 8.0F));
                // Subtitle style is the theme title style in the progress color, at 15sp and
                // strong weight.
                TextStyle v2 = TextStyle.copy(((AppTheme) composer.consume(typographyLocal)).titleStyle, playback.progress, TextUnits.sp(15), weight, null, null, 0L, 0, 0L, null, 16777208);
                if (!(1.0F > 0.0)) {
                    Requirements.fail("invalid weight; must be greater than zero");
                }
                TextComposable.text(subtitle, new WeightModifier(RangesKt.coerceAtMost(1.0F, Float.MAX_VALUE), true), 0L, 0L, null, 0L, null, 0L, 2, false, 1, 0, v2, composer, 0, 24960, 110588);
                composer.endGroup(true);
                composer.endGroup(false);
            } else {
                composer.startGroup(-44952834);
                composer.endGroup(false);
            }
            // Closes the panel, so the sheet that follows sits inside the outer column below it.
            composer.endGroup(true);
            float container = containerWidth;
            // The navigation content receives the expanded flag, queue, item callback, position,
            // title callback, computed width and sheet state.
            SheetLayout.render(container, null, null, ComposeHelpers.composableLambda(1565076731, new NavIconContent(this.expanded, items, transformed, scrollTop, onTitleClick, container, sheetState), composer), composer, 3072);
            // Closes the outer column opened at the start of the run branch.
            composer.endGroup(true);
        } else {
            composer.skipGroup();
        }
        return Unit.INSTANCE;
    }
}
