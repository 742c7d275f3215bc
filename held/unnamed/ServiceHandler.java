/*
 * An Android Handler bound to the given Looper that keeps a BackgroundTask listener and an owner
 * field that can be reassigned.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class ServiceHandler extends Handler {
    /**
     * This field is not set by the constructor, so it is null until something assigns it.
     */
    public MediaSessionOwner owner;
    public final BackgroundTask listener;

    public ServiceHandler(BackgroundTask listener, Looper looper) {
        super(looper);
        this.listener = listener;
    }
}
