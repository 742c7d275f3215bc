/*
 * Immutable pair of a name and a count, built on BaseItem with 0.
 */
package unnamed;

public final class NamedValue extends BaseItem {
    public final String name;
    public final int count;

    public NamedValue(final String name, final int count) {
        super(0);
        this.name = name;
        this.count = count;
    }

}
