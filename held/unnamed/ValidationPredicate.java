/*
 * Back-stack operation generator for one manager and index; it pops the owner's back stack state.
 */
package unnamed;

import java.util.ArrayList;

public final class ValidationPredicate implements OpGenerator {
    public final BackStackManager owner;
    public final int index;

    public ValidationPredicate(final BackStackManager owner, final int index) {
        this.owner=owner; this.index=index;
    }

    @Override
    public final boolean generateOps(final ArrayList list, final ArrayList outValidation) {
        final var owner = this.owner;
        final var primary = owner.primaryNavigation;
        final int index = this.index;

        // Order matters: the child pop is tried only with a primary and a negative index, and if
        // it pops, false is returned.
        return primary==null || index >= 0 || !primary.childManager().popImmediate()
                ? owner.popBackStackState(list, outValidation, index, 1)
                : false;
    }
}
