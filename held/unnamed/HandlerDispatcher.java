/*
 * Wraps an Android Handler bound to the given Looper, so work posted through it runs on that
 * looper's thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class HandlerDispatcher extends AbstractJob {
    public final Handler handler;
    public boolean isPaused;
    public Callbacks callbacks;

    public HandlerDispatcher(Looper looper) {
        this.handler = new Handler(looper);
    }

}
