package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * An empty implementation of {@link Application.ActivityLifecycleCallbacks}.
 * Extend this class to override callbacks for only the events in which you're
 * interested.
 */
public abstract class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {

    /**
     * Every callback here is empty, so a subclass loses nothing by overriding one without calling
     * super.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(
            Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
