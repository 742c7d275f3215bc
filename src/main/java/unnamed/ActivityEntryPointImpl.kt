package unnamed

import android.app.Activity
import com.garmetix.app.MainActivity
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.internal.GeneratedComponent

/**
 * The component of one activity: it injects MainActivity and gives its view-model factory the
 * classes of the injected view models.
 */
class ActivityEntryPointImpl(
    @JvmField val singletonComponent: DatabaseComponent,
    @JvmField val retainedComponent: ComponentFacade,
    @JvmField val activity: Activity,
) : GeneratedComponent, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint {

    /** The view models built by the component (SocketConfig), each marked true. */
    fun viewModelKeys(): Map<Class<*>, Boolean> = SocketConfig.viewModelClasses.associateWith { true }

    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(viewModelKeys(), ComponentBuilder(singletonComponent, retainedComponent))

    fun injectMainActivity(activity: MainActivity) {
        activity.co = singletonComponent.localStoreProvider.get()
    }

    class Builder(private val singletonComponent: DatabaseComponent, private val retainedComponent: ComponentFacade) : ActivityComponentBuilder {
        private var activity: Activity? = null

        override fun activity(activity: Activity): ActivityComponentBuilder {
            this.activity = activity
            return this
        }

        override fun build(): ActivityComponent = ActivityEntryPointImpl(singletonComponent, retainedComponent, activity!!)
    }
}
