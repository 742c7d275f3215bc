package unnamed;

/**
 * Common base of the small value holders (a byte buffer, a named count, a text) that are built
 * with a kind of 0. It only keeps that kind.
 */
public abstract class BaseItem {
    public final int kind;

    public BaseItem(int kind) {
        this.kind = kind;
    }
}
