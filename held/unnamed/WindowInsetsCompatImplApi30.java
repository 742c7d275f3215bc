/*
 * Answers inset queries through the type-mask methods the platform WindowInsets gained in Android
 * API 30. Each query converts the compat mask with WindowInsetsTypes.toPlatformType and asks the
 * wrapped platformInsets directly; Insets results pass through Insets.d.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class WindowInsetsCompatImplApi30 extends WindowInsetsCompatImplBase {
    /**
     * Shared wrapper around the platform's WindowInsets.CONSUMED, built once when the class loads.
     */
    public static final WindowInsetsCompat CONSUMED_INSETS = WindowInsetsCompat.c(WindowInsets.CONSUMED, null);

    public WindowInsetsCompatImplApi30(WindowInsetsCompat insetsCompat, WindowInsets insets) {
        super(insetsCompat, insets);
    }

    public WindowInsetsCompatImplApi30(WindowInsetsCompat insetsCompat, WindowInsetsCompatImplApi30 other) {
        super(insetsCompat, other);
    }

    /**
     * Left empty: none of the queries here read a view.
     */
    @Override  // unnamed.WindowInsetsCompatImplBase
    public final void attachView(View view) {
    }

    @Override  // unnamed.WindowInsetsCompatImplBase
    public Insets getInsets(int typeMask) {
        return Insets.d(this.platformInsets.getInsets(WindowInsetsTypes.toPlatformType(typeMask)));
    }

    @Override  // unnamed.WindowInsetsCompatImplBase
    public Insets getInsetsIgnoringVisibility(int typeMask) {
        return Insets.d(this.platformInsets.getInsetsIgnoringVisibility(WindowInsetsTypes.toPlatformType(typeMask)));
    }

    @Override  // unnamed.WindowInsetsCompatImplBase
    public boolean isVisible(int typeMask) {
        return this.platformInsets.isVisible(WindowInsetsTypes.toPlatformType(typeMask));
    }
}
