package unnamed

import android.content.res.Configuration
import android.content.res.Resources

/** Tells whether the resources are in night mode (kind 22: the system bars' dark-mode check). */
class DarkModeCheck(private val kind: Byte) : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean =
        (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
