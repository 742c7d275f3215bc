/*
 * A ViewProvider with nothing to show: it returns a null drawable and throws
 * UnsupportedOperationException if asked for a view.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class EmptyDrawableView implements ViewProvider {
    @Override
    public final Drawable getDrawable() {
        return null;
    }

    @Override
    public final View getView() {
        throw new UnsupportedOperationException();
    }
}
