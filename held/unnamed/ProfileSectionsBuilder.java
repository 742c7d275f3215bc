/*
 * Registers the settings screens as named routes on a StoreTransaction when it is invoked. The
 * constructor only stores state values and event callbacks. invoke groups them into one
 * screen-content object per route, wraps each in a Callback3 and adds it. Field names do not
 * always match the route that uses them, so the field comments below say which route reads each
 * group. All routes are added on every call except "unplugged", which depends on unpluggedConfig
 * being non-null.
 */
package unnamed;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ProfileSectionsBuilder implements Function1 {
    /**
     * This field both decides whether the "unplugged" route exists (only when non-null) and is
     * that screen's second argument.
     */
    public final KeyValueStore unpluggedConfig;
    /**
     * The six fields from profileName through onProfileSelect build the "profile" route's content,
     * in declaration order.
     */
    public final String profileName;
    public final CityLocation profileSource;
    public final boolean profileEnabled;
    public final String profileTag;
    public final Function1 onProfileCreate;
    public final Function1 onProfileSelect;
    /**
     * finishLabel and onFinish build the "finish" route.
     */
    public final String finishLabel;
    public final Function1 onFinish;
    /**
     * playbackEnabled and the three playback callbacks build the "playback" route.
     */
    public final boolean playbackEnabled;
    public final Function0 onPlaybackStart;
    public final Function0 onPlaybackStop;
    public final Function0 onPlaybackPause;
    /**
     * folderExclusions and the three folder callbacks build the "folder-exclusions" route.
     */
    public final Set folderExclusions;
    public final Function2 onFolderChange;
    public final Function1 onFolderAdd;
    public final Function1 onFolderRemove;
    /**
     * The thirteen fields from personalDjConfig through personalDjOwner go, in declaration order,
     * to the "personal-dj" screen.
     */
    public final ConditionSettings personalDjConfig;
    public final PlayerUiState personalDjSource;
    public final Function1 onDjSelect;
    public final Function1 onDjChange;
    public final Function0 onDjClear;
    public final Function1 onDjReset;
    public final Function0 onDjRefresh;
    public final Function1 onDjStart;
    public final Function1 onDjStop;
    public final Function0 onDjSave;
    public final Function0 onDjLoad;
    public final Function0 onDjRemove;
    public final KeyValueStore personalDjOwner;
    /**
     * packagesConfig and packagesSource are the only inputs of the "packages" route.
     */
    public final CatalogViewState packagesConfig;
    public final MultiHolder packagesSource;
    /**
     * Passed with onPackageChange to the content of the "link-import" route.
     */
    public final Function1 linkImportSource;
    public final Function2 onPackageChange;
    /**
     * Goes to the "spatial" route's screen together with onLinkImport, onLinkSelect and
     * onLinkClear, not to "link-import".
     */
    public final ControlState linkImportConfig;
    public final Function0 onLinkImport;
    public final Function1 onLinkSelect;
    public final Function1 onLinkClear;
    /**
     * Goes to the "stems" route's screen together with onSpatialChange and onSpatialToggle.
     */
    public final LiveInfo spatialConfig;
    public final Function0 onSpatialChange;
    public final Function2 onSpatialToggle;
    /**
     * Goes to the "unplugged" route's screen together with onStemsChange, stemsMode and
     * onUnplugged. The screen takes unpluggedConfig as its second argument.
     */
    public final ProgressStyle stemsConfig;
    public final Function0 onStemsChange;
    public final int stemsMode;
    public final Function1 onUnplugged;
    /**
     * The three enrichment flags and four enrichment callbacks build the "enrichment" route.
     */
    public final boolean enrichmentEnabled;
    public final boolean enrichmentLoaded;
    public final boolean enrichmentSaved;
    public final Function1 onEnrichmentSelect;
    public final Function1 onEnrichmentChange;
    public final Function1 onEnrichmentClear;
    public final Function0 onEnrichmentReset;

    /**
     * Stores every argument exactly as passed and checks none of them. invoke is the only place
     * where a null unpluggedConfig has an effect.
     */
    public ProfileSectionsBuilder(
        KeyValueStore unpluggedConfig,
        String profileName,
        CityLocation profileSource,
        boolean profileEnabled,
        String profileTag,
        Function1 onProfileCreate,
        Function1 onProfileSelect,
        String finishLabel,
        Function1 onFinish,
        boolean playbackEnabled,
        Function0 onPlaybackStart,
        Function0 onPlaybackStop,
        Function0 onPlaybackPause,
        Set folderExclusions,
        Function2 onFolderChange,
        Function1 onFolderAdd,
        Function1 onFolderRemove,
        ConditionSettings personalDjConfig,
        PlayerUiState personalDjSource,
        Function1 onDjSelect,
        Function1 onDjChange,
        Function0 onDjClear,
        Function1 onDjReset,
        Function0 onDjRefresh,
        Function1 onDjStart,
        Function1 onDjStop,
        Function0 onDjSave,
        Function0 onDjLoad,
        Function0 onDjRemove,
        KeyValueStore personalDjOwner,
        CatalogViewState packagesConfig,
        MultiHolder packagesSource,
        Function1 linkImportSource,
        Function2 onPackageChange,
        ControlState linkImportConfig,
        Function0 onLinkImport,
        Function1 onLinkSelect,
        Function1 onLinkClear,
        LiveInfo spatialConfig,
        Function0 onSpatialChange,
        Function2 onSpatialToggle,
        ProgressStyle stemsConfig,
        Function0 onStemsChange,
        int stemsMode,
        Function1 onUnplugged,
        boolean enrichmentEnabled,
        boolean enrichmentLoaded,
        boolean enrichmentSaved,
        Function1 onEnrichmentSelect,
        Function1 onEnrichmentChange,
        Function1 onEnrichmentClear,
        Function0 onEnrichmentReset) {
        this.unpluggedConfig = unpluggedConfig;
        this.profileName = profileName;
        this.profileSource = profileSource;
        this.profileEnabled = profileEnabled;
        this.profileTag = profileTag;
        this.onProfileCreate = onProfileCreate;
        this.onProfileSelect = onProfileSelect;
        this.finishLabel = finishLabel;
        this.onFinish = onFinish;
        this.playbackEnabled = playbackEnabled;
        this.onPlaybackStart = onPlaybackStart;
        this.onPlaybackStop = onPlaybackStop;
        this.onPlaybackPause = onPlaybackPause;
        this.folderExclusions = folderExclusions;
        this.onFolderChange = onFolderChange;
        this.onFolderAdd = onFolderAdd;
        this.onFolderRemove = onFolderRemove;
        this.personalDjConfig = personalDjConfig;
        this.personalDjSource = personalDjSource;
        this.onDjSelect = onDjSelect;
        this.onDjChange = onDjChange;
        this.onDjClear = onDjClear;
        this.onDjReset = onDjReset;
        this.onDjRefresh = onDjRefresh;
        this.onDjStart = onDjStart;
        this.onDjStop = onDjStop;
        this.onDjSave = onDjSave;
        this.onDjLoad = onDjLoad;
        this.onDjRemove = onDjRemove;
        this.personalDjOwner = personalDjOwner;
        this.packagesConfig = packagesConfig;
        this.packagesSource = packagesSource;
        this.linkImportSource = linkImportSource;
        this.onPackageChange = onPackageChange;
        this.linkImportConfig = linkImportConfig;
        this.onLinkImport = onLinkImport;
        this.onLinkSelect = onLinkSelect;
        this.onLinkClear = onLinkClear;
        this.spatialConfig = spatialConfig;
        this.onSpatialChange = onSpatialChange;
        this.onSpatialToggle = onSpatialToggle;
        this.stemsConfig = stemsConfig;
        this.onStemsChange = onStemsChange;
        this.stemsMode = stemsMode;
        this.onUnplugged = onUnplugged;
        this.enrichmentEnabled = enrichmentEnabled;
        this.enrichmentLoaded = enrichmentLoaded;
        this.enrichmentSaved = enrichmentSaved;
        this.onEnrichmentSelect = onEnrichmentSelect;
        this.onEnrichmentChange = onEnrichmentChange;
        this.onEnrichmentClear = onEnrichmentClear;
        this.onEnrichmentReset = onEnrichmentReset;
    }

    /**
     * Adds routes in a fixed order: profile, updates, backup, finish, playback, folder-exclusions,
     * personal-dj, packages, link-import, spatial, stems, unplugged when present, and then
     * enrichment.
     */
    @Override
    public Object invoke(Object input) {
        StoreTransaction input2 = (StoreTransaction) input;
        // Throws NullPointerException for a null transaction before any route is added.
        input2.getClass();
        ImportPreviewLambda importPreviewLambda = new ImportPreviewLambda(this.profileName, this.profileSource, this.profileEnabled, this.profileTag, this.onProfileCreate, this.onProfileSelect);
        // Each screen built here is wrapped in a Callback3 with true and its own integer constant.
        // Every addRoute call in this method passes 2 as its last argument.
        StoreTransaction.addRoute(input2, "profile", new Callback3(true, 741150061, importPreviewLambda), 2);
        // The "updates" and "backup" routes reuse shared content from ActionButton rather than
        // content built from this builder's fields.
        StoreTransaction.addRoute(input2, "updates", ActionButton.updatesContent, 2);
        StoreTransaction.addRoute(input2, "backup", ActionButton.backupContent, 2);
        ClickLambdaFinish clickLambdaFinish = new ClickLambdaFinish(this.finishLabel, this.onFinish, (byte) 1);
        StoreTransaction.addRoute(input2, "finish", new Callback3(true, -2067642202, clickLambdaFinish), 2);
        MenuContent menuContent = new MenuContent(this.playbackEnabled, this.onPlaybackStart, this.onPlaybackStop, this.onPlaybackPause, (byte) 1);
        StoreTransaction.addRoute(input2, "playback", new Callback3(true, -902043481, menuContent), 2);
        FolderScreen folderScreen = new FolderScreen(this.folderExclusions, this.onFolderChange, this.onFolderAdd, this.onFolderRemove, (byte) 1);
        StoreTransaction.addRoute(input2, "folder-exclusions", new Callback3(true, 263555240, folderScreen), 2);
        DjScreen djScreen = new DjScreen(this.personalDjConfig, this.personalDjSource, this.onDjSelect, this.onDjChange, this.onDjClear, this.onDjReset, this.onDjRefresh, this.onDjStart, this.onDjStop, this.onDjSave, this.onDjLoad, this.onDjRemove, this.personalDjOwner, (byte) 1);
        StoreTransaction.addRoute(input2, "personal-dj", new Callback3(true, 1429153961, djScreen), 2);
        PackagesScreenContent packagesScreenContent = new PackagesScreenContent(this.packagesConfig, this.packagesSource, (byte) 0);
        StoreTransaction.addRoute(input2, "packages", new Callback3(true, -1700214614, packagesScreenContent), 2);
        ImportQueueContent importQueueContent = new ImportQueueContent(this.linkImportSource, this.onPackageChange, (byte) 0);
        StoreTransaction.addRoute(input2, "link-import", new Callback3(true, -534615893, importQueueContent), 2);
        SpatialScreen spatialScreen = new SpatialScreen(this.linkImportConfig, this.onLinkImport, this.onLinkSelect, this.onLinkClear, (byte) 0);
        StoreTransaction.addRoute(input2, "spatial", new Callback3(true, 630982828, spatialScreen), 2);
        StemsScreen stemsScreen = new StemsScreen(this.spatialConfig, this.onSpatialChange, this.onSpatialToggle, (byte) 0);
        StoreTransaction.addRoute(input2, "stems", new Callback3(true, -1107198490, stemsScreen), 2);
        KeyValueStore unpluggedSource = this.unpluggedConfig;
        // When unpluggedConfig is null, the "unplugged" screen is never constructed and
        // "enrichment" follows "stems" directly.
        if (unpluggedSource != null) {
            UnpluggedScreen unpluggedScreen = new UnpluggedScreen(this.stemsConfig, unpluggedSource, this.onStemsChange, this.stemsMode, this.onUnplugged, (byte) 0);
            StoreTransaction.addRoute(input2, "unplugged", new Callback3(true, 845329096, unpluggedScreen), 2);
        }
        EnrichmentScreen enrichmentScreen = new EnrichmentScreen(this.enrichmentEnabled, this.enrichmentLoaded, this.enrichmentSaved, this.onEnrichmentSelect, this.onEnrichmentChange, this.onEnrichmentClear, this.onEnrichmentReset, (byte) 1);
        StoreTransaction.addRoute(input2, "enrichment", new Callback3(true, 58400231, enrichmentScreen), 2);
        // The route registrations are side effects on the transaction, so the function itself
        // returns only Unit.
        return Unit.INSTANCE;
    }
}
