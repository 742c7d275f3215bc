package unnamed;

public final class ComponentFacade implements RetainedComponent, ComponentManager, EntryPointHolder {
    /**
     * self always refers to this same instance.
     */
    public final ComponentFacade self = this;
    public final DatabaseComponent owner;
    public final ServiceMarker lazyMasterStore$delegate;

    public ComponentFacade(final DatabaseComponent owner) {
        this.owner=owner;

        // Each facade builds its own delegate in the constructor.
        this.lazyMasterStore$delegate = LazyFactory.create(
                new SupplierAdapter());
    }
}
