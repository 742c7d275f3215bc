package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Gives a view or a drawable to show (EmptyDrawableView gives neither). */
public interface ViewProvider {
    Drawable getDrawable();

    View getView();
}
