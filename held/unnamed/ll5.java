/*
 * Hides and shows the on-screen keyboard for the view held in e. Both methods prefer that view's
 * WindowInsetsController and use the w75 behaviour only when e is null or gives no controller. The
 * exception is o, which runs the w75 behaviour after the controller call as well; l returns
 * without it.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ll5 extends w75 {
    public View e;

    public ll5(Object obj) {
        super(obj);
    }

    @Override
    public final void l() {
        WindowInsetsController windowInsetsController;
        View view = this.e;
        if (view != null) {
            windowInsetsController = view.getWindowInsetsController();
        } else {
            windowInsetsController = null;
        }
        if (windowInsetsController != null) {
            // The flag is handed to kl5 and read right after the listener is added. Only while it
            // is still false does the InputMethodManager hide run, before the insets hide.
            AtomicBoolean atomicBoolean = new AtomicBoolean(false);
            kl5 listener = new kl5(atomicBoolean);
            windowInsetsController.addOnControllableInsetsChangedListener(listener);
            if (!atomicBoolean.get() && view != null) {
                ((InputMethodManager) view.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            windowInsetsController.removeOnControllableInsetsChangedListener(listener);
            windowInsetsController.hide(WindowInsets.Type.ime());
            return;
        }
        super.l();
    }

    @Override
    public final void o() {
        View view = this.e;
        // Below API level 33, isActive is queried and its result discarded before the show.
        if (view != null && Build.VERSION.SDK_INT < 33) {
            ((InputMethodManager) view.getContext().getSystemService("input_method")).isActive();
        }
        WindowInsetsController windowInsetsController = null;
        if (view != null) {
            windowInsetsController = view.getWindowInsetsController();
        }
        if (windowInsetsController != null) {
            windowInsetsController.show(WindowInsets.Type.ime());
        }
        super.o();
    }
}
