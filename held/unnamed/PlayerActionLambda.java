/*
 * A two-argument function that calls TypingIndicator.renderTypingIndicator again with the stored
 * position, player and flags, plus the composer it receives; the second argument is ignored.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PlayerActionLambda implements Function2 {
    public final long positionUs;
    public final ContentPadding player;
    public final byte flagA;
    public final byte flagB;

    public PlayerActionLambda(final long positionUs, final ContentPadding player, final int n, final int n2) {
        this.positionUs = positionUs;
        this.player = player;
        this.flagA = (byte) n;
        this.flagB = (byte) n2;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final Composer2 composer = (Composer2) o;
        // Sets bit 0 on flagA before handing it to updateChangedFlags. Example: flagA 6 becomes 7.
        final int changedFlags = Preconditions2.updateChangedFlags(this.flagA | 1);
        // flagB goes through unchanged as the last argument.
        TypingIndicator.renderTypingIndicator(this.positionUs, this.player, composer, changedFlags, this.flagB);
        return Unit.INSTANCE;
    }
}
