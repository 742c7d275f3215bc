package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.garmetix.app.DylaApplication

internal class ActivityLifecycleTracker(val application: DylaApplication) : Application.ActivityLifecycleCallbacks {
  /**
   * Counts activities that have started but not yet stopped.
   */
  private var startedCount = 0
  
  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
  
  override fun onActivityStarted(activity: Activity) {
    // Co runs in the foreground from when the first activity starts until the last one stops, so moving
    // between activities keeps it on.
    if (startedCount++ == 0) {
      application.co.get().setForeground(true)
    }
  }
  
  override fun onActivityResumed(activity: Activity) {}
  
  override fun onActivityPaused(activity: Activity) {}
  
  override fun onActivityStopped(activity: Activity) {
    if (--startedCount == 0) {
      application.co.get().setForeground(false)
    }
  }
  
  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
  
  override fun onActivityDestroyed(activity: Activity) {}
}
