/*
 * Installs a wrapper's platform accessibility delegate on a view. Before that, it sets the view's
 * importance to 1 when the importance equals importanceAuto, which is 0.
 */
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public abstract class ViewAccessibilityUtils {
    public static final int importanceAuto;

    static {
        importanceAuto = 0;
        new WeakHashMap<>();
    }

    public static void applyAccessibilityDelegate(View view, AccessibilityDelegateWrapper wrapper) {
        if (view.getImportantForAccessibility() == importanceAuto) {
            view.setImportantForAccessibility(1);
        }
        view.setAccessibilityDelegate(wrapper.platformDelegate);
    }
}
