/*
 * Activity-retained Hilt component under a DatabaseComponent. Hilt reaches it through the
 * entry-point interfaces it implements, either to get a builder for per-activity components or to
 * get the retained lifecycle object. That lifecycle is created on first request and the same
 * object is returned for the component's whole life, so every activity under it sees one
 * lifecycle.
 */
package unnamed;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

public final class ComponentFacade implements GeneratedComponent, ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
    public final ComponentFacade self = this;
    public final DatabaseComponent owner;
    public final Provider lazyMasterStore$delegate;

    public ComponentFacade(final DatabaseComponent owner) {
        this.owner=owner;

        // DoubleCheck memoizes the factory, so the lifecycle is created once on the first get and
        // reused after.
        this.lazyMasterStore$delegate = DoubleCheck.provider(
                ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.create());
    }

    // The activity component of each activity instance under this retained component.
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
        // Each call builds a new builder, handing it the owning component and this one.
        return new ActivityEntryPointImpl.Builder(owner, this);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        return (ActivityRetainedLifecycle) lazyMasterStore$delegate.get();
    }
}
