/*
 * Adds a name to BaseTransition. Retargeting keeps the spec and name and returns this same node
 * when the target is unchanged.
 */
package unnamed;

// Transition node that carries a String name
public final class NamedTransition extends BaseTransition {
   public final String name;

   public NamedTransition(TransitionSpec spec, TransitionTarget target, String name) {
      super(spec, target);
      this.name = name;
   }

   @Override
   public final TransitionNode withTarget(TransitionTarget newTarget) {
      // The target check uses identity, so an equal but distinct target still yields a new node.
      return (TransitionNode) (target == newTarget ? this : new NamedTransition(spec, newTarget, name));
   }

   @Override
   public final String getName() {
      return this.name;
   }
}
