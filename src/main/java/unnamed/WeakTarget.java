/*
 * Adds nothing to WeakReference, so get() can return null once the referent has been collected.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class WeakTarget extends WeakReference {
    public WeakTarget(Object obj) {
        super(obj);
    }
}
