package unnamed

import android.content.res.Resources

/**
 * The colours of one system bar: lightColor in light mode, darkColor in dark mode, and the check
 * that tells which mode the resources are in.
 */
class BarColors(
    @JvmField val lightColor: Int,
    @JvmField val darkColor: Int,
    @JvmField val detectDarkMode: (Resources) -> Boolean,
)
