package unnamed

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Rect

/** Gives the bounds of an activity's window (WindowMetricsCalculator.activityCalculator). */
interface ActivityBoundsSource {
    fun getWindowBounds(activity: Activity): Rect
}

/** Computes the metrics of the window a context shows in (WindowMetricsCalculator.contextCalculator). */
interface ContextMetricsSource {
    fun computeWindowMetrics(wrapper: ContextWrapper, options: MetricsOptions): WindowMetrics
}

/** What a metrics computation is asked for; the calculator reads every value from the window itself. */
class MetricsOptions
