package unnamed

import androidx.lifecycle.ViewModel
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import javax.inject.Provider
import dagger.hilt.internal.GeneratedComponent

/**
 * The component of one view model: one provider per injected view model (ServiceFactory's view
 * model table, indices 0 to 5), looked up by the view model's class.
 */
class SocketConfig(component: DatabaseComponent) : GeneratedComponent, ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    @JvmField var csProvider: Provider<*> = ServiceFactory(component, 0, 1)
    @JvmField var wo0Provider: Provider<*> = ServiceFactory(component, 1, 1)
    @JvmField var z23Provider: Provider<*> = ServiceFactory(component, 2, 1)
    @JvmField var yp4Provider: Provider<*> = ServiceFactory(component, 3, 1)
    @JvmField var zc6Provider: Provider<*> = ServiceFactory(component, 4, 1)
    @JvmField var as6Provider: Provider<*> = ServiceFactory(component, 5, 1)

    @Suppress("UNCHECKED_CAST")
    override fun getHiltViewModelMap(): Map<Class<*>, Provider<ViewModel>> = viewModelClasses.zip(
        listOf(csProvider, wo0Provider, z23Provider, yp4Provider, zc6Provider, as6Provider),
    ).associate { (cls, provider) -> cls to provider as Provider<ViewModel> }

    override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()

    companion object {
        /** In the order of ServiceFactory's view model table. */
        val viewModelClasses: List<Class<*>> = listOf(
            SourcesViewModel::class.java, ChatViewModel::class.java, MainViewModel::class.java,
            EpisodePlayerViewModel::class.java, DisplaySettingsViewModel::class.java, YoutubeRadioViewModel::class.java,
        )
    }
}
