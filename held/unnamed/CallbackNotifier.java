/*
 * Settles a batch of pending init callbacks in one run. For state 1, each callback's ready value
 * is set to true and its target gets a successful InitResult. For any other state, each target
 * gets the FAILED marker and ready is left alone. The error argument is not kept.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

// Completes the pending init callbacks: state 1 marks them ready, any other state marks them failed
public final class CallbackNotifier implements Runnable {
    public final ArrayList callbacks;
    public final byte state;

    public CallbackNotifier(List initCallbacks, int state, Throwable error) {
        DatabaseUtil.checkNotNull(initCallbacks, "initCallbacks cannot be null");
        // The list is copied, so later changes to the caller's list do not alter which callbacks
        // this run settles.
        this.callbacks = new ArrayList(initCallbacks);
        // The state is stored as a byte. run compares it only against 1.
        this.state = (byte) state;
    }

    public final void run() {
        ArrayList callbacks = this.callbacks;
        int size = callbacks.size();
        int index;
        if (this.state != 1) {
            index = 0;

            while (index < size) {
                InitCallback callback = (InitCallback) callbacks.get(index);
                callback.target.state = MediaUtil.FAILED;
                ++index;
            }
        } else {
            index = 0;

            while (index < size) {
                InitCallback callback = (InitCallback) callbacks.get(index);
                callback.ready.setValue(Boolean.TRUE);
                callback.target.state = new InitResult(true);
                ++index;
            }
        }

    }
}
