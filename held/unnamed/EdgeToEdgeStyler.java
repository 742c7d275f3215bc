package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class EdgeToEdgeStyler extends EdgeToEdgeBase {
    @Override
    public void applyBarAppearance(BarStyle barStyle, BarStyle barStyle2, Window window, View view, boolean z, boolean z2) {
        Updater api30Controller;
        barStyle.getClass();
        barStyle2.getClass();
        window.getClass();
        view.getClass();
        EpisodeMapper.setDecorFits(window, false);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(true);
        if (Build.VERSION.SDK_INT >= 35) {
            api30Controller = new Api35Controller(window);
        } else if (Build.VERSION.SDK_INT >= 30) {
            api30Controller = new Api30Controller(window);
        } else {
            api30Controller = new LegacyController(window);
        }
        // The flags are inverted: passing true turns the light-bar appearance off for the status
        // bar (z) or the navigation bar (z2).
        api30Controller.setLightStatusBars(!z);
        api30Controller.setLightNavigationBars(!z2);
    }
}
