package unnamed

import android.app.Service
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.internal.GeneratedComponent

/** The component of one service: it hands the service the singleton component's providers. */
class ServiceComponentImpl(@JvmField val application: DatabaseComponent, @JvmField val service: Service) : GeneratedComponent, ServiceComponent, PlaybackServiceInjector {

    class Builder(private val application: DatabaseComponent) : ServiceComponentBuilder {
        private var service: Service? = null

        override fun service(service: Service): ServiceComponentBuilder {
            this.service = service
            return this
        }

        override fun build(): ServiceComponent = ServiceComponentImpl(application, service!!)
    }
}
