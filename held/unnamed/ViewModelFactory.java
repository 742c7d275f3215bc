/*
 * Builds view models from one of two sources, chosen by kind. Kind 0 casts the source to
 * MainActivity, reaches the database component through its application context and returns a
 * facade view model carrying a builder that holds the creation extras. Any other kind casts the
 * source to LayerRef, fills a map of six component providers, and resolves the requested class
 * either from that map or through an assisted factory and a creation callback taken from the
 * extras. A model resolved on that path gets a listener tied to a fresh lifecycle.
 */
package unnamed;

import com.garmetix.app.MainActivity;

import kotlin.jvm.functions.Function1;

public final class ViewModelFactory implements ViewModelFactoryContract {
    /**
     * 0 selects the activity path; every other value selects the provider-map path.
     */
    public final byte kind;
    /**
     * Must be a MainActivity for kind 0 and a LayerRef otherwise, or the cast throws
     * ClassCastException.
     */
    public final Object source;

    public ViewModelFactory(byte kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final ComponentViewModel create(Class modelClass, CreationExtras creationExtras) {
        switch (this.kind) {
            case 0: {
                ViewModelBuilder viewModelBuilder = new ViewModelBuilder();
                // The builder is marked built and given the extras before the view model receives
                // it.
                viewModelBuilder.built = true;
                viewModelBuilder.state = creationExtras;
                DatabaseComponent self = ((DatabaseComponent) (ComponentEntryPoint) Animations.entryPoint(ComponentEntryPoint.class, Animations.componentOf(((MainActivity) this.source).getApplicationContext()))).self;
                FacadeFactory facadeFactory = new FacadeFactory(self);
                return new FacadeViewModel(facadeFactory, viewModelBuilder);
            }
            default: {
                ClearedLifecycle lifecycle = new ClearedLifecycle();
                LayerRef layer = (LayerRef) this.source;
                DylaUiUtils.createSavedStateHandle2(creationExtras);
                DatabaseComponent component = (DatabaseComponent) layer.component;
                SocketConfig socketConfig = new SocketConfig();
                // Providers take indices 0 to 5, in the same order as the six keys put into the
                // map below.
                socketConfig.csProvider = new ComponentProvider(component, 0, (byte) 1);
                socketConfig.wo0Provider = new ComponentProvider(component, 1, (byte) 1);
                socketConfig.z23Provider = new ComponentProvider(component, 2, (byte) 1);
                socketConfig.yp4Provider = new ComponentProvider(component, 3, (byte) 1);
                socketConfig.zc6Provider = new ComponentProvider(component, 4, (byte) 1);
                socketConfig.as6Provider = new ComponentProvider(component, 5, (byte) 1);
                SocketConfig socketConfig2 = (SocketConfig) (ViewModelEntry) Animations.entryPoint(ViewModelEntry.class, socketConfig);
                socketConfig2.getClass();
                // The map is sized for exactly six entries, matching the six puts.
                LogManager.checkNonNegative(6, "expectedSize");
                ComponentButton b2 = new ComponentButton(6);
                b2.put("cs", socketConfig2.csProvider);
                b2.put("wo0", socketConfig2.wo0Provider);
                b2.put("z23", socketConfig2.z23Provider);
                b2.put("yp4", socketConfig2.yp4Provider);
                b2.put("zc6", socketConfig2.zc6Provider);
                b2.put("as6", socketConfig2.as6Provider);
                ProviderMap providers = b2.build(true);
                ComponentViewModel sessionViewModel = null;
                if (modelClass != null) {
                    // Lookup keys on the class's full name.
                    InstanceProvider provider = (InstanceProvider) providers.get(modelClass.getName());
                    Arrangement2 callbackKey = HiltKeys.creationCallbackKey;
                    Function1 creationCallback = (Function1) creationExtras.map.get(callbackKey);
                    ((ViewModelEntry) Animations.entryPoint(ViewModelEntry.class, socketConfig)).getClass();
                    Object assistedFactory = ProviderMap.EMPTY.get(modelClass);
                    // Without an assisted factory, a creation callback is an error and a plain
                    // provider is required; with one, also having a provider throws AssertionError
                    // and a callback is required. Each reported error returns sessionViewModel
                    // while it is still null.
                    if (assistedFactory == null) {
                        if (creationCallback != null) {
                            LogDebugLevel.illegalState(StringHelpers.withClass(modelClass, new StringBuilder("Found creation callback but class "),
                                    " does not have an assisted factory specified in @HiltViewModel."));
                            return sessionViewModel;
                        }
                        if (provider == null) {
                            LogDebugLevel.illegalState(StringHelpers.withClass(modelClass, new StringBuilder("Expected the @HiltViewModel-annotated class "),
                                    " to be available in the multi-binding of @HiltViewModelMap but none was found."));
                            return sessionViewModel;
                        }
                        sessionViewModel = (ComponentViewModel) provider.get();
                    } else {
                        if (provider != null) {
                            String message = StringHelpers.withClass(modelClass, new StringBuilder("Found the @HiltViewModel-annotated class "),
                                    " in both the multi-bindings of @HiltViewModelMap and @HiltViewModelAssistedMap.");
                            throw new AssertionError(message);
                        }
                        if (creationCallback == null) {
                            LogDebugLevel.illegalState(StringHelpers.withClass(modelClass, new StringBuilder("Found @HiltViewModel-annotated class "),
                                    " using @AssistedInject but no creation callback was provided in CreationExtras."));
                            return sessionViewModel;
                        }
                        // The callback receives the assisted factory and returns the model.
                        sessionViewModel = (ComponentViewModel) creationCallback.invoke(assistedFactory);
                    }
                    CallbackListHelper clearedListener = new CallbackListHelper(lifecycle);
                    // getClass throws NullPointerException if the provider or callback returned
                    // null.
                    sessionViewModel.getClass();
                    CloseableRegistry registry = sessionViewModel.registry;
                    // Already cleared: close right away instead of registering
                    if (registry.cleared) {
                        CloseableRegistry.closeNow(clearedListener);
                    } else {
                        // Adds the listener while holding registry.lock, the same lock other code
                        // must take to touch closeables.
                        synchronized (registry.lock) {
                            registry.closeables.add(clearedListener);
                        }
                    }
                } else {
                    // A null class is reported here and null is returned.
                    LogDebugLevel.illegalArgument("Key must be a class");
                }
                return sessionViewModel;
            }
        }
    }
}
