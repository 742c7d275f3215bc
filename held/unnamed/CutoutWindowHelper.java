/*
 * Sets the display-cutout layout mode on a window's attributes to the fixed value 3.
 */
package unnamed;

import android.view.Window;

public class CutoutWindowHelper extends EdgeToEdgeStyler {
    @Override
    public void applyTo(Window window) {
        window.getClass();
        window.getAttributes().layoutInDisplayCutoutMode = 3;
    }
}
