/*
 * Pairs a PositionOffset with an int index and holds one shared SwitchLambda built with mode byte
 * 13.
 */
package unnamed;

public final class PositionedItem {
    public static final SwitchLambda HANDLER = new SwitchLambda((byte) 13);
    public final PositionOffset position;
    public final int index;

    public PositionedItem(PositionOffset position, int index) {
        this.position = position;
        this.index = index;
    }
}
