/*
 * Reads the current window bounds from WindowManager. For an Activity it returns them as a Rect,
 * and for a context wrapper as WindowMetrics paired with the display density. The class has no
 * fields, so its two static instances behave the same.
 */
package unnamed;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.WindowManager;

import java.util.Objects;

public final class WindowMetricsCalculator implements ActivityBoundsSource, ContextMetricsSource {
   public static final WindowMetricsCalculator activityCalculator = new WindowMetricsCalculator();
   public static final WindowMetricsCalculator contextCalculator = new WindowMetricsCalculator();

   @Override
   public WindowMetrics computeWindowMetrics(ContextWrapper wrapper, MetricsOptions options) {
      WindowManager windowManager = wrapper.getSystemService(WindowManager.class);
      float density = wrapper.getResources().getDisplayMetrics().density;
      // requireNonNull fails fast if the bounds are null; density comes from the wrapper's
      // resources.
      return new WindowMetrics(Objects.requireNonNull(windowManager.getCurrentWindowMetrics().getBounds()), density);
   }

   @Override
   public Rect getWindowBounds(Activity activity) {
      Rect bounds = activity.getSystemService(WindowManager.class).getCurrentWindowMetrics().getBounds();
      bounds.getClass();
      return bounds;
   }
}
