/*
 * Base for listeners that track displays through a DisplayManager and frames through a
 * Choreographer; subclasses supply start, stop and the display-changed callback. Display additions
 * and removals are ignored here.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.view.Choreographer;

public abstract class DisplayRefreshListener implements DisplayManager.DisplayListener {
    public final Choreographer choreographer;
    public final DisplayManager displayManager;
    /**
     * volatile, so a time written on one thread is visible to reads on another thread without
     * locking.
     */
    public volatile long lastFrameNanos;
    public volatile long lastRefreshNanos;

    public DisplayRefreshListener(Choreographer choreographer, DisplayManager displayManager) {
        this.choreographer = choreographer;
        this.displayManager = displayManager;
        // Both times start out as not yet set
        this.lastFrameNanos = 0x8000000000000001L;
        this.lastRefreshNanos = 0x8000000000000001L;
    }

    public abstract void start();

    public abstract void stop();

    @Override  // android.hardware.display.DisplayManager$DisplayListener
    public final void onDisplayAdded(int displayId) {
    }

    @Override  // android.hardware.display.DisplayManager$DisplayListener
    public final void onDisplayRemoved(int displayId) {
    }
}
