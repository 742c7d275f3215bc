package unnamed

import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.core.view.WindowInsetsControllerCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class EdgeToEdgeTest {
    // The launch's edge-to-edge set-up: transparent bars whose icons follow the system's night mode.
    @Test
    @Config(qualifiers = "night")
    fun barsAreTransparentAndIconsFollowNightMode() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val window = activity.window
        val view = window.decorView
        val check = DarkModeCheck(22)
        val dark = check(view.resources)
        val styler = SystemBarsImpl35()
        styler.applyBarColors(BarColors(0, 0, check), BarColors(SystemBars.lightScrim, SystemBars.darkScrim, check), window, view, dark, dark)
        styler.configureWindow(window)
        val controller = WindowInsetsControllerCompat(window, view)
        assertEquals(listOf(true, 0, 0, false, false), listOf(dark, window.statusBarColor, window.navigationBarColor,
            controller.isAppearanceLightStatusBars, controller.isAppearanceLightNavigationBars))
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, window.attributes.layoutInDisplayCutoutMode)
        styler.applyBarColors(BarColors(0, 0, check), BarColors(0, 0, check), window, view, false, false)
        assertEquals(true, controller.isAppearanceLightStatusBars)
    }
}
