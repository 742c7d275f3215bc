package unnamed

import android.app.Instrumentation
import android.content.Intent
import android.content.ServiceConnection
import androidx.media3.session.MediaSessionService
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInstrumentation

/**
 * Android starts the service a binding names; Robolectric instead hands the connection the binder a
 * test gave (setComponentNameAndServiceForBindService), or a null one, which a media3 controller
 * cannot take. Without a binder given, a binding to a media session service fails, as it does on a
 * device for a service that is not there; the controller then reports that it could not connect.
 */
@Implements(Instrumentation::class)
class ShadowSessionBinding : ShadowInstrumentation() {
    override fun bindService(intent: Intent, serviceConnection: ServiceConnection, flags: Int): Boolean {
        if (intent.action == MediaSessionService.SERVICE_INTERFACE && getServiceConnectionDataWrapper(intent).binderForBindService == null) {
            return false
        }
        return super.bindService(intent, serviceConnection, flags)
    }
}
