/*
 * Renders a settings screen when called with a composer and change flags. It emits a root column
 * that fills its space. Inside it is a header row with an icon button that calls onRestart, a
 * weighted column showing the fixed "Settings" title over a label looked up from subtitle, and a
 * small brand label. A weighted lazy column below the header shows the list. The list's content
 * lambda is a SettingsListContent built from every field except owner, onRestart and palette. It
 * is remembered in the composer and rebuilt only when a change check reports a new value.
 */
package unnamed;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;

public final class SettingsScreen implements Function2 {

    /**
     * The caller's modifier; the root column chains its own fill, size and fade modifiers after
     * it.
     */
    public final ContentPadding owner;
    public final String title;
    public final Function1 onSectionSelect;
    public final Function1 onItemSelect;
    public final Function0 onBack;
    public final Function0 onSave;
    public final Function0 onReset;
    public final Set hiddenKeys;
    public final Function2 onKeyAction;
    public final Function1 onValueChange;
    public final Function1 onSearch;
    public final ConditionSettings settings;
    public final PlayerUiState audioState;
    public final Function1 onPageChange;
    public final Function1 onTabSelect;
    public final Function0 onOpenLibrary;
    public final Function1 onStop;
    public final Function0 isRunning;
    public final Function1 onThemeSelect;
    public final Function1 onSkinSelect;
    public final Function0 onClearCache;
    public final Function0 onPause;
    public final Function0 onRescan;
    public final Function1 onWrite;
    public final Function2 onOptionChange;
    public final Function1 onSortChange;
    public final LiveInfo liveInfo;
    public final Function0 onShowAbout;
    public final Function2 onToggle;
    public final ProgressStyle progressStyle;
    public final Function0 onShowCredits;
    public final Function1 onMaxItemsChange;
    public final Function1 onShowHeaderChange;
    public final Function1 onShowFooterChange;
    public final Function1 onCompactChange;
    public final Function0 onClearAll;
    public final CityLocation location;
    public final boolean enabled;
    public final String footer;
    public final String subtitle;
    public final Function1 onSubtitleSelect;
    public final boolean highlighted;
    public final KeyValueStore store;
    public final CatalogViewState catalogState;
    public final MultiHolder downloadHolder;
    public final ControlState controlState;
    public final Function0 onCompleted;
    public final Function1 onProgress;
    public final KeyValueStore cacheStore;
    public final int maxItems;
    public final boolean showHeader;
    public final boolean showFooter;
    public final boolean compact;
    public final Function0 onRestart;
    public final IpodSkin palette;

    /**
     * Stores every argument unchanged. All the work happens in invoke, which can run many times
     * for the same instance.
     */
    public SettingsScreen(ContentPadding owner, String title, Function1 onSectionSelect, Function1 onItemSelect, Function0 onBack, Function0 onSave, Function0 onReset, Set hiddenKeys, Function2 onKeyAction, Function1 onValueChange, Function1 onSearch, ConditionSettings settings, PlayerUiState audioState, Function1 onPageChange, Function1 onTabSelect, Function0 onOpenLibrary, Function1 onStop, Function0 isRunning, Function1 onThemeSelect, Function1 onSkinSelect, Function0 onClearCache, Function0 onPause, Function0 onRescan, Function1 onWrite, Function2 onOptionChange, Function1 onSortChange, LiveInfo liveInfo, Function0 onShowAbout, Function2 onToggle, ProgressStyle progressStyle, Function0 onShowCredits, Function1 onMaxItemsChange, Function1 onShowHeaderChange, Function1 onShowFooterChange, Function1 onCompactChange, Function0 onClearAll, CityLocation location, boolean enabled, String footer, String subtitle, Function1 onSubtitleSelect, boolean highlighted, KeyValueStore store, CatalogViewState catalogState, MultiHolder downloadHolder, ControlState controlState, Function0 onCompleted, Function1 onProgress, KeyValueStore cacheStore, int maxItems, boolean showHeader, boolean showFooter, boolean compact, Function0 onRestart, IpodSkin palette) {
        this.owner = owner;
        this.title = title;
        this.onSectionSelect = onSectionSelect;
        this.onItemSelect = onItemSelect;
        this.onBack = onBack;
        this.onSave = onSave;
        this.onReset = onReset;
        this.hiddenKeys = hiddenKeys;
        this.onKeyAction = onKeyAction;
        this.onValueChange = onValueChange;
        this.onSearch = onSearch;
        this.settings = settings;
        this.audioState = audioState;
        this.onPageChange = onPageChange;
        this.onTabSelect = onTabSelect;
        this.onOpenLibrary = onOpenLibrary;
        this.onStop = onStop;
        this.isRunning = isRunning;
        this.onThemeSelect = onThemeSelect;
        this.onSkinSelect = onSkinSelect;
        this.onClearCache = onClearCache;
        this.onPause = onPause;
        this.onRescan = onRescan;
        this.onWrite = onWrite;
        this.onOptionChange = onOptionChange;
        this.onSortChange = onSortChange;
        this.liveInfo = liveInfo;
        this.onShowAbout = onShowAbout;
        this.onToggle = onToggle;
        this.progressStyle = progressStyle;
        this.onShowCredits = onShowCredits;
        this.onMaxItemsChange = onMaxItemsChange;
        this.onShowHeaderChange = onShowHeaderChange;
        this.onShowFooterChange = onShowFooterChange;
        this.onCompactChange = onCompactChange;
        this.onClearAll = onClearAll;
        this.location = location;
        this.enabled = enabled;
        this.footer = footer;
        this.subtitle = subtitle;
        this.onSubtitleSelect = onSubtitleSelect;
        this.highlighted = highlighted;
        this.store = store;
        this.catalogState = catalogState;
        this.downloadHolder = downloadHolder;
        this.controlState = controlState;
        this.onCompleted = onCompleted;
        this.onProgress = onProgress;
        this.cacheStore = cacheStore;
        this.maxItems = maxItems;
        this.showHeader = showHeader;
        this.showFooter = showFooter;
        this.compact = compact;
        this.onRestart = onRestart;
        this.palette = palette;
    }

    @Override
    public final Object invoke(Object composerObject, Object flagsObject) {
        // The flags argument arrives boxed as an Integer, and the composer arrives as a plain
        // Object, so both are cast before use.
        int flags = ((Integer) flagsObject).intValue();
        Composer2 composer = (Composer2) composerObject;
        // Passes bit 0 of flags and whether the low two bits differ from 2. Example: flags = 2
        // passes false as the second argument. When shouldExecute returns false, the else branch
        // skips the whole body with skipToGroupEnd.
        if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
            // The modifiers apply in chain order: owner, then fill size, then the size token, then
            // the fade transition.
            ContentPadding rootModifier =
                    ButtonComposable.applyCallback(
                            ButtonComposable.applyCallback(
                                    this.owner.then(LayoutModifiers.fillSize),
                                    ButtonComposable.sizeTokenB),
                            ButtonComposable.fadeTransition);
            // Measure policy for the root column, built from the default arrangement aligned to
            // the top.
            RemoteId0 columnPolicy =
                    ColorSchemes.rememberPair(
                            LayoutArrangements.DEFAULT_ARRANGEMENT,
                            Arrangement2.Top,
                            composer,
                            0);
            // The key hash is read before the node is started, so it reflects this call position;
            // it is set on the node in boxed form below.
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            CompositionContext locals = composer.currentLocals();
            // Materializes the root modifier chain against this composer before the node opens.
            ContentPadding materialized = Animations.materialize(composer, rootModifier);
            RecomposeHelpers.DEFAULT.getClass();
            // Every startReusableNode here is matched by an endNode(true) later in the method. The
            // title column closes first, then the header row, then this root column.
            composer.startReusableNode();
            // A new node is created only while the composer is inserting; otherwise the existing
            // node is reused, so a recomposition does not add a second copy.
            if (composer.inserting) {
                composer.createNode(ComposeNodeFactory.CONSTRUCTOR);
            } else {
                composer.useNode();
            }
            // The root column sets its measure policy, locals, key hash and modifier in this
            // order. The header row and title column below repeat the same order.
            Updater.set(composer, columnPolicy, Arrangement2.StartAligned);
            Updater.set(composer, locals, Arrangement2.SpaceAround);
            Integer keyHashValue = Integer.valueOf(keyHash);
            Updater.set(composer, keyHashValue, Arrangement2.TopAligned);
            Updater.applyKeyHash(composer);
            Updater.set(composer, materialized, Arrangement2.SpaceBetween);
            // The header spans the full width (fraction 1.0), with symmetric padding values of 18
            // and 12.
            ContentPadding headerModifier =
                    Log2.paddingSymmetric(LayoutModifiers.fillWidthFraction(Modifier3.EMPTY, 1.0F), 18.0F, 12.0F);
            // Row policy built from a start spacer and horizontal centering.
            RowMeasurePolicy rowPolicy =
                    CardStyles.rowPolicy(
                            LayoutArrangements.START_SPACER, Arrangement2.CenterHorizontally, composer, 48);
            int headerKeyHash = Long.hashCode(composer.compoundKeyHash);
            CompositionContext headerLocals = composer.currentLocals();
            ContentPadding headerMaterialized = Animations.materialize(composer, headerModifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(ComposeNodeFactory.CONSTRUCTOR);
            } else {
                composer.useNode();
            }
            Updater.set(composer, rowPolicy, Arrangement2.StartAligned);
            Updater.set(composer, headerLocals, Arrangement2.SpaceAround);
            // The nested nodes set their key hash through Strings.updateKeyHash, where the root
            // node used a separate set call followed by applyKeyHash.
            Strings.updateKeyHash(headerKeyHash, composer, Arrangement2.TopAligned, composer);
            Updater.set(composer, headerMaterialized, Arrangement2.SpaceBetween);
            // The one palette supplies the icon content and the colors of the title, the subtitle
            // and the brand label.
            IpodSkin ipodSkin = this.palette;
            // The icon's content is a SkinContent in mode 2 drawn with the palette, wrapped as a
            // composable lambda under a fixed key.
            Callback3 iconContent =
                    Animations.composableLambda(-377040835, new SkinContent(ipodSkin, (byte) 2), composer);
            // A 48-sized icon button; tapping it runs onRestart, the only field this header uses
            // for an action.
            Preconditions2.iconButton(
                    this.onRestart,
                    null,
                    48.0f,
                    iconContent,
                    composer,
                    24960);
            // coerceAtMost(1.0f, Float.MAX_VALUE) yields 1.0f, so the title column takes weight 1
            // with fill set. It takes the row width left over after the button and the brand
            // label, with 14 of horizontal padding.
            ContentPadding titleModifier =
                    Log2.paddingSymmetricDefault(
                            new WeightModifier(RangesKt.coerceAtMost(1.0f, Float.MAX_VALUE), true),
                            14.0f,
                            0.0f,
                            2);
            // The title column uses the same default top-aligned policy as the root column.
            RemoteId0 titlePolicy =
                    ColorSchemes.rememberPair(
                            LayoutArrangements.DEFAULT_ARRANGEMENT,
                            Arrangement2.Top,
                            composer,
                            0);
            int titleKeyHash = Long.hashCode(composer.compoundKeyHash);
            CompositionContext titleLocals = composer.currentLocals();
            ContentPadding titleMaterialized = Animations.materialize(composer, titleModifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(ComposeNodeFactory.CONSTRUCTOR);
            } else {
                composer.useNode();
            }
            Updater.set(composer, titlePolicy, Arrangement2.StartAligned);
            Updater.set(composer, titleLocals, Arrangement2.SpaceAround);
            Strings.updateKeyHash(titleKeyHash, composer, Arrangement2.TopAligned, composer);
            Updater.set(composer, titleMaterialized, Arrangement2.SpaceBetween);
            // The title style copies the theme's titleText with the primary palette color, 23 sp
            // and DemiBold weight, and keeps the other properties.
            TextStyle textStyle =
                    TextStyle.copy(
                            ((AppTheme) composer.consume(LocalTheme.CURRENT)).titleText,
                            ipodSkin.textPrimary,
                            StateFactory.sp(23),
                            FontWeight.DemiBold,
                            null,
                            null,
                            0L,
                            0,
                            0L,
                            null,
                            16777208);
            // The title text is fixed and does not come from the title field. The title field is
            // only passed to the list content.
            InsetKey.text(
                    "Settings",
                    null,
                    0L,
                    0L,
                    null,
                    0L,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    textStyle,
                    composer,
                    6,
                    0,
                    131070);
            // The subtitle field is a lookup key: LabelLookup maps it to an entry, and that
            // entry's label is the text shown.
            String subtitle = this.subtitle;
            InsetKey.text(
                    LabelLookup.forKey(subtitle).label,
                    null,
                    0L,
                    0L,
                    null,
                    0L,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    TextStyle.copy(
                            ((AppTheme) composer.consume(LocalTheme.CURRENT)).bodyText,
                            ipodSkin.textSecondary,
                            0L,
                            null,
                            null,
                            null,
                            0L,
                            0,
                            0L,
                            null,
                            16777214),
                    composer,
                    0,
                    0,
                    131070);
            // Closes the title column; the brand label that follows is a sibling in the header
            // row.
            composer.endNode(true);
            // The brand style copies the theme's labelText in the secondary color with DemiBold
            // weight and a 2 sp value.
            TextStyle brandStyle =
                    TextStyle.copy(
                            ((AppTheme) composer.consume(LocalTheme.CURRENT)).labelText,
                            ipodSkin.textSecondary,
                            0L,
                            FontWeight.DemiBold,
                            null,
                            null,
                            StateFactory.sp(2),
                            0,
                            0L,
                            null,
                            16777082);
            InsetKey.text(
                    "DYLA",
                    Log2.paddingEach(Modifier3.EMPTY, 0.0f, 0.0f, 2.0f, 0.0f, 11),
                    0L,
                    0L,
                    null,
                    0L,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    brandStyle,
                    composer,
                    54,
                    0,
                    131068);
            // Closes the header row; the lazy list below becomes the root column's next child.
            composer.endNode(true);
            // Weight 1 with fill makes the list take all the height left under the header.
            WeightModifier listModifier =
                    new WeightModifier(RangesKt.coerceAtMost(1.0f, Float.MAX_VALUE), true);
            // List content padding values in order: 18, 6, 18 and 24.
            EdgePadding listPadding = new EdgePadding(18.0f, 6.0f, 18.0f, 24.0f);
            // Items in the list are spaced 22 apart.
            SpacedArrangement listArrangement = new SpacedArrangement(22.0f, true, new VerticalAlign(false));

            // Each flag also carries every earlier change, so the last one tells whether the list content must be rebuilt
            String title = this.title;
            // The check chosen matches each value's type. Strings and lambdas use changed, objects
            // mostly use changedInstance, booleans use changedFlag, and the int uses changedInt.
            boolean changedTitle= composer.changed(title);
            CityLocation location = this.location;
            // The non-short-circuit | operator makes every check run on every pass, even after an
            // earlier one has already reported a change.
            boolean changedLocation= composer.changedInstance(location)|changedTitle;
            boolean enabled = this.enabled;
            boolean changedEnabled= composer.changedFlag(enabled)|changedLocation;
            String footer = this.footer;
            boolean changedFooter=composer.changed(footer)|changedEnabled;

            Function1 onSectionSelect = this.onSectionSelect;
            boolean changedOnSectionSelect= composer.changed(onSectionSelect)|changedFooter;
            Function1 onItemSelect = this.onItemSelect;
            // The subtitle check is folded in at this step, next to onItemSelect, instead of in
            // its own statement.
            boolean changedSubtitle=composer.changed(onItemSelect)|changedOnSectionSelect|composer.changed(subtitle);
            Function1 onSubtitleSelect = this.onSubtitleSelect;
            boolean changedOnSubtitleSelect= composer.changed(onSubtitleSelect) | changedSubtitle;

            boolean highlighted= this.highlighted;
            boolean changedHighlighted=composer.changedFlag(highlighted)|changedOnSubtitleSelect;

            Function0 onBack = this.onBack;
            boolean changedOnBack=composer.changed(onBack)|changedHighlighted;
            Function0 onSave = this.onSave;
            boolean changedOnSave=composer.changed(onSave)|changedOnBack;
            Function0 onReset = this.onReset;
            boolean changedOnReset=composer.changed(onReset)|changedOnSave;
            Set hiddenKeys = this.hiddenKeys;
            boolean changedHiddenKeys=composer.changedInstance(hiddenKeys)|changedOnReset;
            Function2 onKeyAction = this.onKeyAction;
            boolean changedOnKeyAction=composer.changed(onKeyAction)|changedHiddenKeys;
            Function1 onValueChange = this.onValueChange;
            boolean changedOnValueChange=composer.changed(onValueChange)|changedOnKeyAction;
            Function1 onSearch = this.onSearch;
            boolean changedOnSearch=composer.changed(onSearch)|changedOnValueChange;
            ConditionSettings settings = this.settings;
            boolean changedSettings= composer.changedInstance(settings) | changedOnSearch;

            PlayerUiState audioState = this.audioState;
            boolean changedAudioState = composer.changedInstance(audioState) |changedSettings;
            Function1 onPageChange = this.onPageChange;
            boolean changedOnPageChange=composer.changed(onPageChange)|changedAudioState;
            Function1 onTabSelect = this.onTabSelect;
            boolean changedOnTabSelect=composer.changed(onTabSelect)|changedOnPageChange;
            Function0 onOpenLibrary = this.onOpenLibrary;
            boolean changedOnOpenLibrary=composer.changed(onOpenLibrary)|changedOnTabSelect;
            Function1 onStop = this.onStop;
            boolean changedOnStop=composer.changed(onStop)|changedOnOpenLibrary;
            Function0 isRunning = this.isRunning;
            boolean changedIsRunning=composer.changed(isRunning)|changedOnStop;
            Function1 onThemeSelect = this.onThemeSelect;
            boolean changedOnThemeSelect=composer.changed(onThemeSelect)|changedIsRunning;
            Function1 onSkinSelect = this.onSkinSelect;
            boolean changedOnSkinSelect=composer.changed(onSkinSelect)|changedOnThemeSelect;
            Function0 onClearCache = this.onClearCache;
            boolean changedOnClearCache=composer.changed(onClearCache)|changedOnSkinSelect;
            Function0 onPause = this.onPause;
            boolean changedOnPause=composer.changed(onPause)|changedOnClearCache;
            Function0 onRescan = this.onRescan;
            boolean changedOnRescan=composer.changed(onRescan)|changedOnPause;
            KeyValueStore store = this.store;
            boolean changedStore=composer.changedInstance(store)|changedOnRescan;

            CatalogViewState catalogState = this.catalogState;
            boolean changedCatalogState = composer.changedInstance(catalogState) |changedStore;

            MultiHolder downloadHolder = this.downloadHolder;
            boolean changedDownloadHolder= composer.changedInstance(downloadHolder)|changedCatalogState;
            Function1 onWrite = this.onWrite;
            boolean changedOnWrite=composer.changed(onWrite)|changedDownloadHolder;
            Function2 onOptionChange = this.onOptionChange;
            // onOptionChange is checked with changedInstance, while the other lambdas use changed.
            boolean changedOnOptionChange=composer.changedInstance(onOptionChange)|changedOnWrite;
            ControlState controlState = this.controlState;
            boolean changedControlState= composer.changedInstance(controlState) |changedOnOptionChange;

            Function0 onCompleted = this.onCompleted;
            boolean changedOnCompleted=composer.changed(onCompleted)|changedControlState;
            Function1 onProgress = this.onProgress;
            boolean changedOnProgress=composer.changed(onProgress)|changedOnCompleted;
            Function1 onSortChange = this.onSortChange;
            boolean changedOnSortChange=composer.changed(onSortChange)|changedOnProgress;
            LiveInfo liveInfo = this.liveInfo;
            boolean changedLiveInfo= composer.changedInstance(liveInfo) |changedOnSortChange;

            Function0 onShowAbout = this.onShowAbout;
            boolean changedOnShowAbout=composer.changed(onShowAbout)|changedLiveInfo;
            Function2 onToggle = this.onToggle;
            boolean changedOnToggle=composer.changed(onToggle)|changedOnShowAbout;
            KeyValueStore cacheStore = this.cacheStore;
            boolean changedCacheStore= composer.changedInstance(cacheStore) |changedOnToggle;

            ProgressStyle progressStyle = this.progressStyle;
            boolean changedProgressStyle = composer.changedInstance(progressStyle) |changedCacheStore;
            Function0 onShowCredits = this.onShowCredits;
            boolean changedOnShowCredits=composer.changed(onShowCredits)|changedProgressStyle;
            int maxItems = this.maxItems;
            // Example: if maxItems goes from 5 to 6, changedInt returns true, and the | chain
            // carries that true through to the final flag, so the list content is rebuilt.
            boolean changedMaxItems= composer.changedInt(maxItems)| changedOnShowCredits;
            Function1 onMaxItemsChange = this.onMaxItemsChange;
            boolean changedOnMaxItemsChange=composer.changed(onMaxItemsChange)|changedMaxItems;

            boolean showHeader = this.showHeader;
            boolean changedShowHeader=composer.changedFlag(showHeader)|changedOnMaxItemsChange;
            boolean showFooter = this.showFooter;
            boolean changedShowFooter=composer.changedFlag(showFooter)|changedShowHeader;
            boolean compact = this.compact;
            boolean changedCompact=composer.changedFlag(compact)|changedShowFooter;
            Function1 onShowHeaderChange = this.onShowHeaderChange;
            boolean changedOnShowHeaderChange=composer.changed(onShowHeaderChange)|changedCompact;
            Function1 onShowFooterChange = this.onShowFooterChange;
            boolean changedOnShowFooterChange=composer.changed(onShowFooterChange)|changedOnShowHeaderChange;
            Function1 onCompactChange = this.onCompactChange;
            boolean changedOnCompactChange=composer.changed(onCompactChange)|changedOnShowFooterChange;
            Function0 onClearAll = this.onClearAll;
            // This is the last flag in the chain, so it is true when any checked value has
            // changed.
            boolean changedOnClearAll=composer.changed(onClearAll)|changedOnCompactChange;
            // On the first pass, nothing has been remembered yet, and the composer returns the
            // ComposeSpacing.EMPTY marker.
            Object content = composer.rememberedValue();
            // The content is built again when something changed or nothing is stored. Otherwise
            // the lambda from the previous pass is reused, and the list keeps the same content
            // object.
            if (changedOnClearAll || content == ComposeSpacing.EMPTY) {
                // The argument order starts with cacheStore and differs from the field order, so
                // it must follow the SettingsListContent constructor exactly.
                content = new SettingsListContent(
                        cacheStore, title, location, enabled, footer,
                        onSectionSelect, onItemSelect, subtitle, onSubtitleSelect, highlighted,
                        onBack, onSave, onReset, hiddenKeys, onKeyAction, onValueChange,
                        onSearch, settings, audioState, onPageChange, onTabSelect,
                        onOpenLibrary, onStop, isRunning, onThemeSelect, onSkinSelect,
                        onClearCache, onPause, onRescan, store, catalogState,
                        downloadHolder, onWrite, onOptionChange, controlState, onCompleted, onProgress,
                        onSortChange, liveInfo, onShowAbout, onToggle, progressStyle,
                        onShowCredits, maxItems, onMaxItemsChange, showHeader, showFooter,
                        compact, onShowHeaderChange, onShowFooterChange, onCompactChange, onClearAll);
                // Stores the new lambda so the next pass can reuse it when nothing has changed.
                composer.updateRememberedValue(content);
            }
            // The remembered content is cast to Function1 and becomes the lazy column's item
            // builder, laid out with the weight, padding and spacing set above.
            ClipModifiers.lazyColumn(listModifier, null, listPadding, listArrangement, null, null, false, null, (Function1) content, composer, 24576, 490);
            // Closes the root column opened at the top of the method.
            composer.endNode(true);
        } else {
            // Used when shouldExecute returned false; the skip leaves the previously emitted nodes
            // in place.
            composer.skipToGroupEnd();
        }
        // Returns Unit in both branches, as a Kotlin Function2 requires.
        return Unit.INSTANCE;
    }
}
