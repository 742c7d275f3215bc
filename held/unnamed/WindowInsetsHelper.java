/*
 * Static helpers for a view's window insets. One passes the insets straight to the view's
 * dispatch; the other wraps the root insets and fills in data taken from the root view.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
    public static WindowInsets dispatchInsets(View view, WindowInsets windowInsets) {
        int level = InsetsApi.level;
        return view.dispatchApplyWindowInsets(windowInsets);
    }

    public static InsetsSnapshot getRootWindowInsetsCompat(View view) {
        WindowInsets rootWindowInsets = view.getRootWindowInsets();
        // Null is returned when the view reports no root insets, as it does while it is not
        // attached to a window.
        if (rootWindowInsets == null) {
            return null;
        }
        InsetsSnapshot insets = InsetsSnapshot.wrap(rootWindowInsets, null);
        InsetsImpl impl = insets.impl;
        impl.setRootInsets(insets);
        View rootView = view.getRootView();
        impl.copyRootViewBounds(rootView);
        impl.applyRootView(rootView);
        impl.refresh();
        return insets;
    }
}
