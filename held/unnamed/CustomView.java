/*
 * Abstract View base whose static initializer sets DEFAULT_VALUE to 0 and constructs one
 * CustomViewHelper when the class loads.
 */
package unnamed;

import android.view.View;

public abstract class CustomView extends View implements ViewCallbacks {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        new CustomViewHelper();
    }
}
