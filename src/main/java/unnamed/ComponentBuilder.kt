package unnamed

import androidx.lifecycle.SavedStateHandle
import com.garmetix.app.DylaApplication
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.managers.ComponentSupplier

/**
 * Kind 20 builds the application's singleton component the first time the app asks for it; the
 * other constructor builds the component of one view model under an activity's retained component.
 */
class ComponentBuilder private constructor(
    private val kind: Byte,
    private val app: DylaApplication?,
    private val singleton: DatabaseComponent?,
    private val retained: ComponentFacade?,
) : ComponentSupplier, ViewModelComponentBuilder {
    private var handle: SavedStateHandle? = null
    private var lifecycle: ViewModelLifecycle? = null

    constructor(kind: Byte, app: DylaApplication) : this(kind, app, null, null)

    constructor(singleton: DatabaseComponent, retained: ComponentFacade) : this(0, null, singleton, retained)

    override fun get(): Any = DatabaseComponent(ContextModule(app!!))

    override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder {
        this.handle = handle
        return this
    }

    override fun viewModelLifecycle(lifecycle: ViewModelLifecycle): ViewModelComponentBuilder {
        this.lifecycle = lifecycle
        return this
    }

    override fun build(): ViewModelComponent = SocketConfig(singleton!!)
}
