/*
 * A base for window styling. Subclasses implement configureWindow, and applyBarColors colors both
 * system bars and sets how their icons appear.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public abstract class SystemBarStyler {
    public abstract void configureWindow(Window window);

    public void applyBarColors(BarColors statusBarColors, BarColors navigationBarColors, Window window, View view, boolean darkStatusBar, boolean darkNavBar) {
        BarColors statusBarColorStyle = statusBarColors;
        BarColors navigationBarColorStyle = navigationBarColors;
        // Lets the content draw behind the system bars instead of being inset by them.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // Each bar takes the dark or light color from its own BarColors, depending on its own
        // flag.
        window.setStatusBarColor(darkStatusBar ? statusBarColorStyle.darkColor : statusBarColorStyle.lightColor);
        window.setNavigationBarColor(darkNavBar ? navigationBarColorStyle.darkColor : navigationBarColorStyle.lightColor);
        // The controller picks its implementation by SDK level: 35 and up, then 30 and up, then the base version.
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, view);
        // A light bar appearance, meaning dark icons, is requested only when that bar is not dark.
        insetsController.setAppearanceLightStatusBars(!darkStatusBar);
        insetsController.setAppearanceLightNavigationBars(!darkNavBar);
    }
}
