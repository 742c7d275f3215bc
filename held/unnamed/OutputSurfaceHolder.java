/*
 * Detaches the held node when output is released and attaches it again when output is restored.
 */
package unnamed;

public final class OutputSurfaceHolder extends BaseNode2 {
  public NodeHandle output;

  /**
   * A node whose coordinator is attached is dropped without being detached. restoreOutput
   * therefore reattaches only a node that was detached here.
   */
  @Override
  public final void releaseOutput() {
    NodeHandle current = this.output;
    NodeHandle result = null;
    if (current != null) {
      if (!((ModifierNode) current).coordinator.attached) {
        this.detachNode(current);
        result = current;
      }
    }
    this.output = result;
  }

  @Override
  public final void restoreOutput() {
    NodeHandle current = this.output;
    if (current != null) {
      this.attachNode(current);
    }
  }
}
