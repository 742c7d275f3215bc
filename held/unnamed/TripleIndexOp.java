/*
 * A slot operation that reads three ints from the anchor, at indices 0, 1 and 2, and passes them
 * in order to composer.move.
 */
package unnamed;

public final class TripleIndexOp extends SlotOperation {
    public static final TripleIndexOp DEFAULT = new TripleIndexOp(3, 0, 2);

    public TripleIndexOp(int i, int i2, int i3) {
        super(i, i2, i3);
    }

    @Override
    public final void apply(Anchor anchor, Composer composer, SessionTransaction sessionTransaction, ResourceGuard resourceGuard, SlotContext slotContext) {
        composer.move(anchor.getInt(0), anchor.getInt(1), anchor.getInt(2));
    }
}
