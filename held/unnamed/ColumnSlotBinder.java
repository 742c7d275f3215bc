/*
 * Acts on one slot of a SlotOwner for a given snapshot and index, with the mode byte choosing the
 * action. Mode 1 clears the slot. Every other mode binds it with a fixed number and a wrapped
 * SlotSpec built from a fixed byte. For example, mode 0 passes 11 with a spec of 16, and any mode
 * outside 0 to 5 takes the default pair 7 and 17.
 */
package unnamed;

public final class ColumnSlotBinder implements SlotBinder {
    public final byte mode;
    public final SlotOwner owner;

    public ColumnSlotBinder(SlotOwner slotOwner, byte b) {
        this.mode = b;
        this.owner = slotOwner;
    }

    @Override
    public final void bind(SessionSnapshot sessionSnapshot, int i) {
        byte b = this.mode;
        SlotOwner slotOwner = this.owner;
        // A new SlotSpec is built on every call, so no spec instance is shared between two
        // bindings.
        switch (b) {
            case 0:
                slotOwner.bindSlot(sessionSnapshot, i, 11, SlotOwner.wrapSlot(new SlotSpec((byte) 16)));
                return;
            case 1:
                slotOwner.clearSlot(sessionSnapshot, i);
                return;
            case 2:
                slotOwner.bindSlot(sessionSnapshot, i, 3, SlotOwner.wrapSlot(new SlotSpec((byte) 28)));
                return;
            case 3:
                slotOwner.bindSlot(sessionSnapshot, i, 12, SlotOwner.wrapSlot(new SlotSpec((byte) 20)));
                return;
            case 4:
                slotOwner.bindSlot(sessionSnapshot, i, 1, SlotOwner.wrapSlot(new SlotSpec((byte) 12)));
                return;
            case 5:
                slotOwner.bindSlot(sessionSnapshot, i, 9, SlotOwner.wrapSlot(new SlotSpec((byte) 22)));
                return;
            default:
                slotOwner.bindSlot(sessionSnapshot, i, 7, SlotOwner.wrapSlot(new SlotSpec((byte) 17)));
                return;
        }
    }
}
