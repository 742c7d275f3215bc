package unnamed

import android.view.Window
import android.view.WindowManager

/** Edge-to-edge set-up from Android 9: content also draws into the short edges of a cutout. */
open class EdgeToEdgeBase : SystemBarStyler() {
    override fun configureWindow(window: Window) {
        window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
}

/** From Android 11 content draws into every edge of a cutout. */
open class SystemBarsImpl30 : EdgeToEdgeStyler() {
    override fun configureWindow(window: Window) {
        window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    }
}

class SystemBarsImpl35 : SystemBarsImpl30()

/** The scrims of the navigation bar and the set-up chosen once per process by API level. */
object SystemBars {
    @JvmField val lightScrim = android.graphics.Color.argb(0xe6, 0xFF, 0xFF, 0xFF)
    @JvmField val darkScrim = android.graphics.Color.argb(0x80, 0x1b, 0x1b, 0x1b)
    @JvmField var impl: SystemBarStyler? = null
}
