package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

public abstract class SystemBarStyler {
    public abstract void configureWindow(Window window);

    /**
     * Decor is set not to fit system windows. Each bar color is chosen by its dark flag, and the
     * light-appearance flags are its inverse.
     */
    public void applyBarColors(BarColors statusBarColors, BarColors navigationBarColors, Window window, View view, boolean darkStatusBar, boolean darkNavBar) {
        BarColors statusBarColorStyle = statusBarColors;
        BarColors navigationBarColorStyle = navigationBarColors;
        WindowFitting.setDecorFits(window, false);
        window.setStatusBarColor(darkStatusBar ? statusBarColorStyle.darkColor : statusBarColorStyle.lightColor);
        window.setNavigationBarColor(darkNavBar ? navigationBarColorStyle.darkColor : navigationBarColorStyle.lightColor);
        // The controller is picked by SDK level: 35 and up, then 30 and up, then the base version.
        Updater insetsController = Build.VERSION.SDK_INT >= 35 ? new InsetsControllerApi35(window) : Build.VERSION.SDK_INT >= 30 ? new InsetsControllerApi30(window) : new InsetsControllerBase(window);
        insetsController.setLightStatusBars(!darkStatusBar);
        insetsController.setLightNavigationBars(!darkNavBar);
    }
}
