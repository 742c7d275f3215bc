/*
 * Calls one of two renderers in PackagesKt with the stored state, the stored callback and the
 * given Composer, choosing the renderer by mode; the second argument is not read.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class KeyedAction implements Function2 {
    public final byte mode;

    public final CatalogViewState state;

    public final DownloadHolder callback;

    public KeyedAction(CatalogViewState state2, DownloadHolder function2, int i, byte b) {
        this.mode = b;
        this.state = state2;
        this.callback = function2;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        byte b = this.mode;
        Composer composerVar = (Composer) p0;
        // Mode 0 renders packages; mode 1 and every other value render the installed view.
        switch (b) {
            case 0:
                // The changed argument is computed from the constant 1 through the Compose
                // runtime's updateChangedFlags, not from p1.
                int changed = RecomposeScopeImplKt.updateChangedFlags(1);
                PackagesKt.renderPackages(this.state, this.callback, composerVar, changed);
                return Unit.INSTANCE;
            case 1:
                int changed2 = RecomposeScopeImplKt.updateChangedFlags(1);
                PackagesKt.renderInstalled(this.state, this.callback, composerVar, changed2);
                return Unit.INSTANCE;
            default:
                int changed3 = RecomposeScopeImplKt.updateChangedFlags(1);
                PackagesKt.renderInstalled(this.state, this.callback, composerVar, changed3);
                return Unit.INSTANCE;
        }
    }
}
