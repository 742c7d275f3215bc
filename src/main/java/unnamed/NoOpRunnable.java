/*
 * A Runnable whose run method does nothing, usable where a Runnable is required.
 */
package unnamed;

public final class NoOpRunnable implements Runnable {
    @Override
    public final void run() {}
}
