/*
 * A one-argument function whose behavior is chosen by the kind byte, with the three stored objects
 * cast differently for each kind. Kinds 0 and 1 run the same code: they map an integer id to a
 * ColorValue, or to null when the id is not in the first set. Any other kind takes a Throwable,
 * removes a pre-draw listener and returns Unit.
 */
package unnamed;

import android.view.ViewTreeObserver;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DispatchingFunction implements Function1 {
    public final Object extra;
    public final byte kind;
    public final Object fallbackIds;
    public final Object allowedIds;

    public DispatchingFunction(Object obj, Object obj2, Object obj3, byte b) {
        this.kind = b;
        this.allowedIds = obj;
        this.fallbackIds = obj2;
        this.extra = obj3;
    }

    public final Object invoke(Object p1) {
        switch (kind) {
            case 0:
                int id = ((Number) p1).intValue();
                boolean isDimmed = ((Set)this.allowedIds).contains(id);
                if (isDimmed) {
                    boolean isEnabled = ((Set)this.fallbackIds).contains(Integer.valueOf(id));
                    // Ids also in the second set get GameTurns.boardColor and the rest get the
                    // theme's textDim. For example, id 5 in the first set but not the second
                    // yields textDim.
                    return new ColorValue(!isEnabled ? ((GameTheme)this.extra).textDim : GameTurns.boardColor);
                } else {
                    return null;
                }
            case 1:
                int id2 = ((Number) p1).intValue();
                boolean isDimmed2 = ((Set)this.allowedIds).contains(id2);
                if (isDimmed2) {
                    boolean isEnabled2 = ((Set)this.fallbackIds).contains(Integer.valueOf(id2));
                    return new ColorValue(!isEnabled2 ? ((GameTheme)this.extra).textDim : GameTurns.boardColor);
                } else {
                    return null;
                }
            // Here allowedIds holds the view host, fallbackIds the observer and extra the listener
            // to remove.
            default:
                Throwable error = (Throwable) p1;
                ViewHost viewHost = (ViewHost) this.allowedIds;
                ViewTreeObserver treeObserver = (ViewTreeObserver) this.fallbackIds;
                PreDrawCallback handler = (PreDrawCallback) this.extra;
                // A ViewTreeObserver that is no longer alive cannot be used, so the listener is
                // then removed through the view's current observer instead.
                if (treeObserver.isAlive()) {
                    treeObserver.removeOnPreDrawListener(handler);
                } else {
                    viewHost.view.getViewTreeObserver().removeOnPreDrawListener(handler);
                }
                return Unit.INSTANCE;
        }
    }
}
