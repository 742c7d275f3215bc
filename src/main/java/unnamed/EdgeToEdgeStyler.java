/*
 * Lays the window out behind transparent status and navigation bars and sets how their icons are
 * shaded. When z is true, the status bar gets light icons, and z2 does the same for the navigation
 * bar. The two BarColors arguments are only null-checked.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class EdgeToEdgeStyler extends EdgeToEdgeBase {
    @Override
    public void applyBarColors(BarColors barStyle, BarColors barStyle2, Window window, View view, boolean z, boolean z2) {
        barStyle.getClass();
        barStyle2.getClass();
        window.getClass();
        view.getClass();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        // The status bar gets no contrast scrim, while the navigation bar keeps it, so the system
        // may still tint behind its buttons.
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(true);
        // The controller picks its implementation by SDK level: 35 and up, 30 and up, or older.
        WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, view);
        api30Controller.setAppearanceLightStatusBars(!z);
        api30Controller.setAppearanceLightNavigationBars(!z2);
    }
}
