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
    // Online is set when the first activity starts and cleared when the last one stops, so moving
    // between activities keeps it on.
    if (startedCount++ == 0) {
      application.co.get().setOnline(true)
    }
  }
  
  override fun onActivityResumed(activity: Activity) {}
  
  override fun onActivityPaused(activity: Activity) {}
  
  override fun onActivityStopped(activity: Activity) {
    if (--startedCount == 0) {
      application.co.get().setOnline(false)
    }
  }
  
  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
  
  override fun onActivityDestroyed(activity: Activity) {}
}
