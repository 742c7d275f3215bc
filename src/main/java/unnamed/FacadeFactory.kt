package unnamed

import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.managers.SavedStateHandleHolder

/** Builds the retained component of one activity from the singleton component. */
class FacadeFactory(private val self: DatabaseComponent) : ActivityRetainedComponentBuilder {
    private var holder: SavedStateHandleHolder? = null

    override fun savedStateHandleHolder(holder: SavedStateHandleHolder): ActivityRetainedComponentBuilder {
        this.holder = holder
        return this
    }

    override fun build(): ActivityRetainedComponent = ComponentFacade(self)
}
