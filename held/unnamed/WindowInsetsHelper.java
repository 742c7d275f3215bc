package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
    public static WindowInsets dispatchInsets(View view, WindowInsets windowInsets) {
        int level = InsetsApi.level;
        // Hands the insets to the view's own dispatch and returns the insets it reports back.
        return view.dispatchApplyWindowInsets(windowInsets);
    }
}
