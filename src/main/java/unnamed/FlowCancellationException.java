/*
 * CancellationException carrying a state index and its FlowOwner, so coroutine code treats
 * throwing it as cancellation, not failure.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class FlowCancellationException extends CancellationException {
    public final int stateIndex;
    public final FlowOwner owner;

    public FlowCancellationException(int stateIndex, FlowOwner owner) {
        this.stateIndex = stateIndex;
        this.owner = owner;
    }
}
