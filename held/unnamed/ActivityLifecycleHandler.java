/*
 * Hands every activity, as it is created, to ThemeApplier.apply; the saved-state bundle is not
 * read.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityLifecycleHandler extends ActivityLifecycleAdapter {
    @Override
    public void onActivityCreated(final Activity activity, final Bundle data) {
        // Calling getClass makes a null activity throw NullPointerException here.
        activity.getClass();

        int overlay = ThemeOverlays.defaultOverlay;
        ThemeApplier.apply(activity);
    }
}
