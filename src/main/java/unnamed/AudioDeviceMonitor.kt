package unnamed

import android.content.ComponentName
import android.content.Context

/**
 * The application's launcher-icon sync (app.launcherIconSync): each skin has its own launcher
 * alias of MainActivity, and the one of the chosen skin is the enabled one.
 */
class AudioDeviceMonitor(val context: Context) {
    /** The launcher alias of the skin with this id. */
    fun componentFor(id: String): ComponentName = ComponentName(context.packageName, "com.garmetix.app.Skin_$id")
}
