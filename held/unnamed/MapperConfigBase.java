package unnamed;

public abstract class MapperConfigBase extends ConfigBase {
    /**
     * Union of the five auto-detect feature masks; getVisibilityChecker compares the feature bits
     * against it to see whether all five are on.
     */
    public static final int AUTO_DETECT_MASK;
    /**
     * Feature bits that the public constructor gives to ConfigBase, computed once from
     * ConfigFeature.
     */
    public static final int DEFAULT_FEATURES;

    public final MapperA mapperA;

    public final MapperB mapperB;

    public final TypeResolverBuilder typeResolverBuilder;
    public final BaseItem baseItem;
    public final PropertyNamingStrategy namingStrategy;

    static {
        int iConfigFeature = ConfigBase.featureMask(ConfigFeature.class);
        DEFAULT_FEATURES = iConfigFeature;
        AUTO_DETECT_MASK = ConfigFeature.AUTO_DETECT_FIELDS.mask | ConfigFeature.AUTO_DETECT_GETTERS.mask | ConfigFeature.AUTO_DETECT_IS_GETTERS.mask | ConfigFeature.AUTO_DETECT_SETTERS.mask | ConfigFeature.AUTO_DETECT_CREATORS.mask;
    }

    /**
     * Copies every reference from the source; only the int passed to ConfigBase can differ.
     */
    public MapperConfigBase(MapperConfigBase mapperConfigBase, int i) {
        super(mapperConfigBase, i);
        this.mapperA = mapperConfigBase.mapperA;
        this.mapperB = mapperConfigBase.mapperB;
        this.typeResolverBuilder = mapperConfigBase.typeResolverBuilder;
        this.baseItem = mapperConfigBase.baseItem;
        this.namingStrategy = mapperConfigBase.namingStrategy;
    }

    @Override // unnamed.ConfigBase
    public final Class findMixInClass(Class cls) {
        return null;
    }

    @Override // unnamed.ConfigBase
    public final VisibilityChecker getVisibilityChecker(Class cls, AnnotatedClassInfo classInfo) {
        VisibilityChecker visibilityCheckerWithVisibility = VisibilityChecker.DEFAULT;
        int i = this.features;
        int i2 = AUTO_DETECT_MASK;
        // With all five bits set, the default checker is kept unchanged and only the class-level
        // resolution below applies.
        if ((i & i2) != i2) {
            boolean fieldsEnabled = isEnabled(ConfigFeature.AUTO_DETECT_FIELDS);
            Visibility visibility = Visibility.NONE;
            // Disabling field detection replaces the default with a checker whose slots, in
            // constructor order, are getter PUBLIC_ONLY, is-getter PUBLIC_ONLY, setter ANY,
            // creator ANY and field NONE.
            if (!fieldsEnabled) {
                Visibility any = Visibility.ANY;
                Visibility publicOnly = Visibility.PUBLIC_ONLY;
                visibilityCheckerWithVisibility = new VisibilityChecker(publicOnly, publicOnly, any, any, visibility, (byte) 0);
            }
            if (!isEnabled(ConfigFeature.AUTO_DETECT_GETTERS)) {
                // A new checker is built only when the slot is not already NONE, and each rebuild
                // keeps the other four slots of the current checker.
                if (((Visibility) visibilityCheckerWithVisibility.getterVisibility) != visibility) {
                    visibilityCheckerWithVisibility = new VisibilityChecker(visibility, (Visibility) visibilityCheckerWithVisibility.isGetterVisibility, (Visibility) visibilityCheckerWithVisibility.setterVisibility, (Visibility) visibilityCheckerWithVisibility.creatorVisibility, (Visibility) visibilityCheckerWithVisibility.fieldVisibility, (byte) 0);
                }
            }
            if (!isEnabled(ConfigFeature.AUTO_DETECT_IS_GETTERS)) {
                if (((Visibility) visibilityCheckerWithVisibility.isGetterVisibility) != visibility) {
                    visibilityCheckerWithVisibility = new VisibilityChecker((Visibility) visibilityCheckerWithVisibility.getterVisibility, visibility, (Visibility) visibilityCheckerWithVisibility.setterVisibility, (Visibility) visibilityCheckerWithVisibility.creatorVisibility, (Visibility) visibilityCheckerWithVisibility.fieldVisibility, (byte) 0);
                }
            }
            if (!isEnabled(ConfigFeature.AUTO_DETECT_SETTERS)) {
                if (((Visibility) visibilityCheckerWithVisibility.setterVisibility) != visibility) {
                    visibilityCheckerWithVisibility = new VisibilityChecker((Visibility) visibilityCheckerWithVisibility.getterVisibility, (Visibility) visibilityCheckerWithVisibility.isGetterVisibility, visibility, (Visibility) visibilityCheckerWithVisibility.creatorVisibility, (Visibility) visibilityCheckerWithVisibility.fieldVisibility, (byte) 0);
                }
            }
            // Example: with setters and creators disabled but fields and getters on, the default
            // checker gains NONE in the setter and creator slots through two rebuilds.
            if (!isEnabled(ConfigFeature.AUTO_DETECT_CREATORS)) {
                if (((Visibility) visibilityCheckerWithVisibility.creatorVisibility) != visibility) {
                    visibilityCheckerWithVisibility = new VisibilityChecker((Visibility) visibilityCheckerWithVisibility.getterVisibility, (Visibility) visibilityCheckerWithVisibility.isGetterVisibility, (Visibility) visibilityCheckerWithVisibility.setterVisibility, visibility, (Visibility) visibilityCheckerWithVisibility.fieldVisibility, (byte) 0);
                }
            }
        }
        // Class-specific settings from the configuration get the final say over the computed
        // checker.
        return config().resolveVisibility(classInfo, visibilityCheckerWithVisibility);
    }

    public final ConfigOverride findConfigOverride(Class cls, AnnotatedClassInfo classInfo) {
        ConfigOverride override = config().getOverride(classInfo);
        ConfigOverride configOverride = ConfigOverride.EMPTY;
        // A missing override yields null rather than a default.
        if (override == null) {
            return null;
        }
        return override;
    }

    public MapperConfigBase(ConfigContext configContext, MapperB mapperB, MapperA mapperA, TypeResolverBuilder typeResolverBuilder, PropertyNamingStrategy namingStrategy) {
        super(configContext, DEFAULT_FEATURES);
        this.mapperA = mapperA;
        this.mapperB = mapperB;
        this.typeResolverBuilder = typeResolverBuilder;
        // New roots always start with the DefaultSubtypeResolver singleton, while copies carry
        // over whatever the source held.
        this.baseItem = DefaultSubtypeResolver.INSTANCE;
        this.namingStrategy = namingStrategy;
    }
}
