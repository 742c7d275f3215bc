package unnamed

import com.garmetix.app.DylaApplication
import dagger.hilt.android.internal.managers.ComponentSupplier

/** Builds the application's singleton component the first time the app asks for it. */
class ComponentBuilder(private val kind: Byte, private val app: DylaApplication) : ComponentSupplier {
    override fun get(): Any = DatabaseComponent(ContextModule(app))
}
