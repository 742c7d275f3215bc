/*
 * Holds an active flag that feeds a shared Counter. setActive adjusts the count and calls the
 * counter's onActivate or onDeactivate when the count crosses between zero and positive.
 * Subclasses may override canActivate, handleEvent and reset. By default these allow activation,
 * ignore events and do nothing.
 */
package unnamed;

public abstract class ToggleNode {
  public final Counter counter;
  public final ToggleListener listener;
  public boolean active;
  public int slot;

  public ToggleNode(Counter counter, ToggleListener listener) {
    this.counter = counter;
    this.slot = -1;
    this.listener = listener;
  }

  public boolean canActivate() {
    return true;
  }

  public boolean handleEvent(o33 event) {
    return false;
  }

  public void reset() {}

  /**
   * The draining flag makes nested calls from the callbacks change only the count. The outer loop
   * rereads the count until it is stable. For example, 0→1 fires onActivate, and if that callback
   * deactivates another node, the resulting 1→0 fires onDeactivate in the same loop. register runs
   * only when the node becomes active, after the callbacks.
   */
  public final void setActive(boolean value) {
    boolean wasActive = this.active;
    if (value != wasActive) {
      this.active = value;
      int delta = value ? 1 : -1;
      Counter counter = this.counter;
      int oldCount = counter.count;
      counter.count = oldCount + delta;
      if (!counter.draining) {
        counter.draining = true;
        try {
          int count = oldCount;
          while (count != counter.count) {
            int current = counter.count;
            boolean wasZeroNow = oldCount > 0 && current == 0;
            boolean wasNonZero = oldCount == 0 && current > 0;
            oldCount = current;
            count = current;
            if (wasNonZero) {
              counter.onActivate();
            } else if (wasZeroNow) {
              counter.onDeactivate();
            }
          }
        } finally {
          counter.draining = false;
        }
      }

      if (this.active) {
        counter.register(this);
      }
    }
  }
}
