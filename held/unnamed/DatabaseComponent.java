package unnamed;

import com.garmetix.core.database.DylaDatabase;

/**
 * One instance acts as every listed entry point and injector, holding one provider field per
 * dependency.
 */
public final class DatabaseComponent implements SingletonEntryPoint, ApplicationInjector, WorkerEntryPoint, ServiceEntryPoint, ActivityEntryPoint, ReceiverEntryPoint, ComponentManagerEntry {
    public final DatabaseComponent component;
    public final ContextModule module;
    public final gw4 Application;
    public final gw4 ProvisionedKeyAlias;
    public final gw4 JsonDecoder;
    public final gw4 LocalDatabase;
    public final gw4 DateSerializer;
    public final gw4 SecurePrefsService;
    public final gw4 PrivacyManager;
    public final gw4 ImagePush;
    public final gw4 SpotlightPlaneImpl;
    public final gw4 LibKeyAliasProvider;
    public final gw4 FontSizeManager;
    public final gw4 LocalSecurityManager;
    public final gw4 LocaleManager;
    public final gw4 TrustedDeviceManager;
    public final gw4 SkeletonConsole;
    public final gw4 DoubleDash;
    public final gw4 FrameChecks;
    public final gw4 SanProfile;
    public final gw4 RandomProvider;
    public final gw4 ClientRequest;
    public final gw4 SsInstaller;
    public final gw4 TikTokDisguise;
    public final gw4 LineSplitter;
    public final gw4 VirtualFlush;
    public final gw4 MethodInUse;
    public final gw4 AnomalyTool;
    public final gw4 IfGuidance;
    public final gw4 Ui;
    public final gw4 NotificationInjector;
    public final gw4 Swirl;
    public final gw4 VadRecorder;
    public final gw4 LocalTranscriber;
    public final gw4 WebSearch;
    public final gw4 VadTuner;
    public final gw4 IcyParser;
    public final gw4 Quantizer;
    public final gw4 VadDenoiser;
    public final gw4 VadConfig;
    public final gw4 VadOrt;
    public final gw4 TikannaHeaders;
    public final gw4 BlockHost;
    public final gw4 Mnemonicies;
    public final gw4 WokDex;
    public final gw4 DeviceName;
    public final gw4 SourceFormatter;
    public final gw4 WorkerLog;
    public final gw4 SettingsUtils;
    public final gw4 EthicsSourcePrompt;
    public final gw4 EventResource;
    public final gw4 PaddingIds;
    public final gw4 Friends;
    public final gw4 MetricsManager;
    public final gw4 PlaylistRepository;
    public final gw4 FrameView;
    public final gw4 AhupData;
    public final gw4 LibSrcToWeb;
    public final gw4 AssistantClient;
    public final gw4 LocalControlsProvider;
    public final gw4 PrayerBook;
    public final gw4 ExceptionProvider;
    public final gw4 EngineAssets;
    public final gw4 InternalTestPlaneSource;
    public final gw4 VdsDigital;
    public final gw4 MrtdOptimizer;
    public final gw4 SongLibrary;
    public final gw4 SpotlightNodeAdapter;
    public final gw4 AnchorName;
    public final gw4 Sweet;
    public final gw4 AwsId;
    public final gw4 Substitution;
    public final gw4 KotlinReflection;
    public final gw4 KdoodleFrontend;
    public final gw4 Html;
    public final gw4 Armor;
    public final gw4 BgImage;
    public final gw4 AryRegistry;
    public final gw4 AssistantConfig;
    public final gw4 LanguageManager;
    public final gw4 IntArrays;
    public final gw4 Persistence;
    public final gw4 QuranRepository;
    public final gw4 VoiceProfile;
    public final gw4 Graph;
    public final gw4 ModuleForClass;
    public final gw4 ModuleBase;
    public final gw4 BoysSan;

    /**
     * module is only stored here; none of the providers built below receive it directly.
     */
    public DatabaseComponent(ContextModule module) {
        this.module = module;
        // component is this instance itself, set before any provider is created.
        this.component = this;

        // this is handed out before the constructor finishes, so fields assigned on later lines
        // are still null at that point. Every index from 0 to 85 is used exactly once and the
        // numbers do not follow field order; the number, not the position of the line, ties a
        // field to its index.
        this.Application = Strings.provider(this, 2);
        this.ProvisionedKeyAlias = Strings.provider(this, 4);
        this.JsonDecoder = Strings.provider(this, 5);
        this.LocalDatabase = Strings.provider(this, 6);
        this.DateSerializer = Strings.provider(this, 3);
        this.SecurePrefsService = Strings.provider(this, 1);
        // Some fields wrap a ServiceFactory with the same index scheme through fg5.a instead of
        // Strings.provider. The trailing byte is 0 in every such call.
        this.PrivacyManager = fg5.a(new ServiceFactory(this, 0, (byte) 0));
        this.ImagePush = fg5.a(new ServiceFactory(this, 7, (byte) 0));
        this.SpotlightPlaneImpl = Strings.provider(this, 10);
        this.LibKeyAliasProvider = Strings.provider(this, 9);
        this.FontSizeManager = fg5.a(new ServiceFactory(this, 8, (byte) 0));
        this.LocalSecurityManager = Strings.provider(this, 13);
        this.LocaleManager = Strings.provider(this, 15);
        this.TrustedDeviceManager = Strings.provider(this, 16);
        this.SkeletonConsole = Strings.provider(this, 18);
        this.DoubleDash = Strings.provider(this, 19);
        this.FrameChecks = Strings.provider(this, 20);
        this.SanProfile = Strings.provider(this, 22);
        this.RandomProvider = Strings.provider(this, 21);
        this.ClientRequest = Strings.provider(this, 23);
        this.SsInstaller = Strings.provider(this, 24);
        this.TikTokDisguise = Strings.provider(this, 25);
        this.LineSplitter = Strings.provider(this, 26);
        this.VirtualFlush = Strings.provider(this, 28);
        this.MethodInUse = Strings.provider(this, 29);
        this.AnomalyTool = Strings.provider(this, 27);
        this.IfGuidance = Strings.provider(this, 17);
        this.Ui = Strings.provider(this, 14);
        this.NotificationInjector = Strings.provider(this, 30);
        this.Swirl = Strings.provider(this, 32);
        this.VadRecorder = Strings.provider(this, 31);
        this.LocalTranscriber = Strings.provider(this, 12);
        this.WebSearch = Strings.provider(this, 33);
        this.VadTuner = fg5.a(new ServiceFactory(this, 11, (byte) 0));
        this.IcyParser = Strings.provider(this, 35);
        this.Quantizer = fg5.a(new ServiceFactory(this, 34, (byte) 0));
        this.VadDenoiser = fg5.a(new ServiceFactory(this, 36, (byte) 0));
        this.VadConfig = Strings.provider(this, 38);
        this.VadOrt = fg5.a(new ServiceFactory(this, 37, (byte) 0));
        this.TikannaHeaders = fg5.a(new ServiceFactory(this, 39, (byte) 0));
        this.BlockHost = Strings.provider(this, 43);
        this.Mnemonicies = Strings.provider(this, 42);
        this.WokDex = Strings.provider(this, 44);
        this.DeviceName = Strings.provider(this, 41);
        this.SourceFormatter = fg5.a(new ServiceFactory(this, 40, (byte) 0));
        this.WorkerLog = Strings.provider(this, 46);
        this.SettingsUtils = fg5.a(new ServiceFactory(this, 45, (byte) 0));
        this.EthicsSourcePrompt = Strings.provider(this, 47);
        this.EventResource = Strings.provider(this, 48);
        this.PaddingIds = Strings.provider(this, 49);
        this.Friends = Strings.provider(this, 50);
        this.MetricsManager = Strings.provider(this, 51);
        this.PlaylistRepository = Strings.provider(this, 53);
        this.FrameView = Strings.provider(this, 54);
        this.AhupData = Strings.provider(this, 52);
        this.LibSrcToWeb = Strings.provider(this, 55);
        this.AssistantClient = Strings.provider(this, 56);
        this.LocalControlsProvider = Strings.provider(this, 60);
        // The only field built through ed1.a rather than fg5.a or Strings.provider.
        this.PrayerBook = ed1.a(new ServiceFactory(this, 59, (byte) 0));
        this.ExceptionProvider = Strings.provider(this, 61);
        this.EngineAssets = Strings.provider(this, 62);
        this.InternalTestPlaneSource = Strings.provider(this, 63);
        this.VdsDigital = Strings.provider(this, 64);
        this.MrtdOptimizer = Strings.provider(this, 58);
        this.SongLibrary = Strings.provider(this, 65);
        this.SpotlightNodeAdapter = Strings.provider(this, 66);
        this.AnchorName = Strings.provider(this, 67);
        this.Sweet = Strings.provider(this, 68);
        this.AwsId = Strings.provider(this, 70);
        this.Substitution = Strings.provider(this, 71);
        this.KotlinReflection = Strings.provider(this, 72);
        this.KdoodleFrontend = Strings.provider(this, 69);
        this.Html = Strings.provider(this, 74);
        this.Armor = Strings.provider(this, 73);
        this.BgImage = Strings.provider(this, 76);
        this.AryRegistry = Strings.provider(this, 75);
        this.AssistantConfig = Strings.provider(this, 78);
        this.LanguageManager = Strings.provider(this, 77);
        this.IntArrays = Strings.provider(this, 57);
        this.Persistence = Strings.provider(this, 80);
        this.QuranRepository = Strings.provider(this, 79);
        this.VoiceProfile = Strings.provider(this, 81);
        this.Graph = Strings.provider(this, 82);
        this.ModuleForClass = Strings.provider(this, 84);
        this.ModuleBase = Strings.provider(this, 83);
        this.BoysSan = Strings.provider(this, 85);
    }

    /**
     * The database comes from the ProvisionedKeyAlias provider, not LocalDatabase; whatever that
     * provider yields must be a DylaDatabase or the cast throws ClassCastException.
     */
    public final AnalysisDao getPrimaryDao() {
        DylaDatabase dylaDatabase = (DylaDatabase) this.ProvisionedKeyAlias.get();
        AnalysisDao analysisDao = dylaDatabase.analysisDao();
        ClipModifiers.requireNonNull(analysisDao);
        return analysisDao;
    }

    /**
     * Uses the same provider as getPrimaryDao, so both DAOs come from what that provider returns.
     */
    public final TrackStore getSecondaryDao() {
        DylaDatabase dylaDatabase = (DylaDatabase) this.ProvisionedKeyAlias.get();
        TrackStore trackStore = dylaDatabase.trackDao();
        ClipModifiers.requireNonNull(trackStore);
        return trackStore;
    }
}
