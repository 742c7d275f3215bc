/*
 * Moves a later sibling group to the current position in a group table, reading the sibling offset
 * from the operation's first int argument. The table stores five ints per group, with field 3 used
 * as the group's size and field 4 as its data anchor. The move copies the target's records and
 * slots to the current position, re-anchors them, relocates anchors that pointed into it, then
 * deletes the original span. An offset of 0 does nothing.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.collections.ArraysKt;

public final class MoveGroupOperation extends GroupOperation {
    /**
     * Shared instance taking one int argument and no object arguments.
     */
    public static final MoveGroupOperation INSTANCE = new MoveGroupOperation(1, 0, 2);
    
    public MoveGroupOperation(int intCount, int objectCount, int id) {
        super(intCount, objectCount, id);
    }
    
    @Override
    public final void moveGroup(Anchor observerSession, Composer composer, SessionTransaction manager, ResourceGuard serializerHolder, ErrorContext applier) {
        int offset = observerSession.getInt(0);
        // Moving is refused while insertCount is non-zero, and a negative offset is refused below.
        if (manager.insertCount != 0) {
            Assertions.fail("Cannot move a group while inserting");
        }
        
        if (offset < 0) {
            Assertions.fail("Parameter offset is out of bounds");
        }
        
        if (offset != 0) {
            int current = manager.currentGroup;
            int parentGroup = manager.parent;
            int currentGroupEnd = manager.currentGroupEnd;
            int groupToMove = current;
            int[] groups;
            
            // Walk forward over sibling groups to find the group to move
            while (true) {
                groups = manager.groups;
                if (offset <= 0) {
                    break;
                }
                
                // Each step adds the size of the group at groupToMove; e.g. current 10, offset 2
                // and sibling sizes 3 and 4 give 13 then 17. Passing currentGroupEnd fails.
                groupToMove += groups[manager.groupIndexToAddress(groupToMove) * 5 + 3];
                if (groupToMove > currentGroupEnd) {
                    Assertions.fail("Parameter offset is out of bounds");
                }
                
                offset--;
            }
            
            // Record count of the group to move; in the example a size of 2 gives groupEnd 19.
            int moveLen = groups[manager.groupIndexToAddress(groupToMove) * 5 + 3];
            int destinationSlot = manager.dataIndex(manager.groupIndexToAddress(manager.currentGroup), manager.groups);
            int dataStart = manager.dataIndex(manager.groupIndexToAddress(groupToMove), manager.groups);
            int groupEnd = groupToMove + moveLen;
            int dataEnd = manager.dataIndex(manager.groupIndexToAddress(groupEnd), manager.groups);
            // Number of data slots owned by the moved span; zero skips both the slot copy and the
            // data index update.
            int groupMoveDistance = dataEnd - dataStart;
            manager.moveSlotGapTo(groupMoveDistance, Math.max(manager.currentGroup - 1, 0));
            // After moveLen records are opened, the copy reads the group back from groupEnd; in
            // the example records 19 and 20 land at 10 and 11.
            manager.insertGroups(moveLen);
            int[] movedGroups = manager.groups;
            int moveLocationOffset = manager.groupIndexToAddress(groupEnd) * 5;
            // Copies whole five-int records: moveLen * 5 ints starting at groupEnd's address.
            ArraysKt.copyInto(movedGroups, movedGroups, manager.groupIndexToAddress(current) * 5, moveLocationOffset, moveLen * 5 + moveLocationOffset);
            if (groupMoveDistance > 0) {
                Object[] slots = manager.slots;
                // Slots are read from the shifted position dataStart + groupMoveDistance and
                // written at destinationSlot.
                int sourceStart = manager.dataIndexToDataAddress(dataStart + groupMoveDistance);
                System.arraycopy(slots, sourceStart, slots, destinationSlot, manager.dataIndexToDataAddress(dataEnd + groupMoveDistance) - sourceStart);
            }
            
            int newDataLocation = dataStart + groupMoveDistance;
            // dataDistance is how far the moved slots travelled; each copied record's data anchor
            // is shifted back by it, resolved against the old gap (using gap start 0 when
            // slotsGapOwner precedes the record) and re-encoded against the current gap.
            int dataDistance = newDataLocation - destinationSlot;
            int slotsGapStart = manager.slotsGapStart;
            int slotsGapLen = manager.slotsGapLen;
            int slotsCapacity = manager.slots.length;
            int slotsGapOwner = manager.slotsGapOwner;
            int movedEnd = current + moveLen;
            
            for (int group = current; group < movedEnd; group++) {
                int address = manager.groupIndexToAddress(group);
                movedGroups[address * 5 + 4] = SessionTransaction.dataIndexToDataAnchor(
                        SessionTransaction.dataIndexToDataAnchor(manager.dataIndex(address, movedGroups) - dataDistance, slotsGapOwner < address ? 0 : slotsGapStart, slotsGapLen, slotsCapacity),
                        manager.slotsGapStart, manager.slotsGapLen, manager.slots.length);
            }
            
            int moveEnd = groupEnd + moveLen;
            int size = manager.size();
            // Anchors into the original span [groupEnd, moveEnd) are taken out in order, stopping
            // at the first outside it, so removeGroups later finds none there.
            int index = ConcurrentModificationThrower.search(manager.anchors, groupEnd, size);
            ArrayList removedAnchors = new ArrayList<>();
            if (index >= 0) {
                while (index < manager.anchors.size()) {
                    GroupAnchor anchor = (GroupAnchor) manager.anchors.get(index);
                    int location = manager.anchorIndex(anchor);
                    if (location < groupEnd || location >= moveEnd) {
                        break;
                    }
                    
                    removedAnchors.add(anchor);
                    manager.anchors.remove(index);
                }
            }
            
            // moveDelta is negative; in the example 10 - 19 = -9 takes an anchor at 19 to 10.
            int moveDelta = current - groupEnd;
            int removedCount = removedAnchors.size();
            
            for (int i = 0; i < removedCount; i++) {
                GroupAnchor anchor = (GroupAnchor) removedAnchors.get(i);
                int anchorLocation = manager.anchorIndex(anchor) + moveDelta;
                // Locations at or past groupGapStart are stored as negative distances from the
                // end, e.g. size 50 and location 40 store -10.
                if (anchorLocation >= manager.groupGapStart) {
                    anchor.location = -(size - anchorLocation);
                } else {
                    anchor.location = anchorLocation;
                }
                
                // Reinserted at its search position so the anchor list stays sorted.
                int insertIndex = ConcurrentModificationThrower.search(manager.anchors, anchorLocation, size);
                manager.anchors.add(insertIndex, anchor);
            }
            
            // removeGroups reporting removed anchors means one was missed above, which is treated
            // as a failure.
            if (manager.removeGroups(groupEnd, moveLen)) {
                Assertions.fail("Unexpectedly removed anchors");
            }
            
            manager.fixParentAnchorsFor(parentGroup, manager.currentGroupEnd, current);
            if (groupMoveDistance > 0) {
                manager.updateDataIndex(newDataLocation, groupMoveDistance, groupEnd - 1);
            }
        }
    }
}
