package unnamed

import androidx.core.splashscreen.SplashScreen

/**
 * MainActivity's splash condition (CommonUtils kind 28 in the activity): it holds nothing, so the
 * splash leaves with the first frame the content draws.
 */
class SplashKeepCondition(private val kind: Byte) : SplashScreen.KeepOnScreenCondition {
    override fun shouldKeepOnScreen(): Boolean = false
}
