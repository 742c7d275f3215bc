/*
 * Abstract callback that receives a set of changes in one accept call.
 */
package unnamed;

import java.util.Set;

public abstract class SetConsumer {
    public abstract void accept(final Set changes);
}
