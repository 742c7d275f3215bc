/*
 * Decides how a group's selectable child nodes are laid out and gives a node accessibility
 * collection item info from that. populateCollectionItemInfo collects the parent's children that
 * carry the selected property and counts how many were placed before the node. It passes that list
 * to isSpacingAscending, which measures the top-left distances between consecutive items. The
 * result decides whether the count becomes the row index or the second index handed to
 * ItemInfoWrapper.create. The platform CollectionItemItemInfo built there is then set on the
 * wrapped AccessibilityNodeInfo.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class CollectionItemSemantics {
    /**
     * Returns true for fewer than two nodes. Otherwise it compares the horizontal and vertical
     * distances between neighbours, summed over the list. Example: two nodes with top-left corners
     * (0,0) and (100,10) give the single delta (100,10); 10 < 100, so the result is true.
     */
    public static final boolean isSpacingAscending(ArrayList nodes) {
        if (nodes.size() >= 2) {
            List deltas;
            if (nodes.size() <= 1) {
                deltas = CollectionsKt.emptyList();
            } else {
                ArrayList secondPoints = new ArrayList<>();
                Object lastPos = nodes.get(0);
                int lastIndex = CollectionsKt.getLastIndex(nodes);
                int i = 0;
                // Starts i at 0 and increments it before reading, so each pass pairs node i with
                // the node before it, for i from 1 to the last index.
                while (i < lastIndex) {
                    i++;
                    Object item = nodes.get(i);
                    SemanticsNode current = (SemanticsNode) item;
                    SemanticsNode previous = (SemanticsNode) lastPos;
                    // The high 32 bits of the packed top-left are read as the x float and the low
                    // 32 bits as y; only absolute differences are kept, so item order along an
                    // axis doesn't matter.
                    float dx = Math.abs(Float.intBitsToFloat((int) (previous.getBounds().getTopLeft() >> 32))
                            - Float.intBitsToFloat((int) (current.getBounds().getTopLeft() >> 32)));
                    float dy = Math.abs(Float.intBitsToFloat((int) (previous.getBounds().getTopLeft() & 0xffffffffL))
                            - Float.intBitsToFloat((int) (current.getBounds().getTopLeft() & 0xffffffffL)));
                    // Pack both distances into one long: x in the high half, y in the low half
                    long packed = (long) Float.floatToRawIntBits(dx) << 32 | Float.floatToRawIntBits(dy) & 0xffffffffL;
                    secondPoints.add(new PackedOffset(packed));
                    lastPos = item;
                }
                deltas = secondPoints;
            }
            long j;
            // One delta is used as it is. Longer lists are folded left to right with
            // PackedOffset.plus, starting from the first delta. With two or more nodes there are
            // always size-1 deltas, so the list is never empty here.
            if (deltas.size() == 1) {
                j = ((PackedOffset) CollectionsKt.first(deltas)).packedValue;
            } else {
                if (deltas.isEmpty()) {
                    Errors.fail("Empty collection can't be reduced.");
                }
                Object accumulator = CollectionsKt.first(deltas);
                int lastIndex = CollectionsKt.getLastIndex(deltas);
                if (1 <= lastIndex) {
                    int i2 = 1;
                    while (true) {
                        accumulator = new PackedOffset(PackedOffset.plus(((PackedOffset) accumulator).packedValue, ((PackedOffset) deltas.get(i2)).packedValue));
                        if (i2 == lastIndex) {
                            break;
                        }
                        i2++;
                    }
                }
                j = ((PackedOffset) accumulator).packedValue;
            }
            float x = Float.intBitsToFloat((int) (j >> 32));
            // Only a summed y that is strictly smaller than the summed x gives true. A tie gives
            // false, and so does a NaN in either half.
            if (!(Float.intBitsToFloat((int) (j & 0xffffffffL)) < x)) {
                return false;
            }
        }
        return true;
    }

    public static final void populateCollectionItemInfo(AccessibilityNodeWrapper info, SemanticsNode node) {
        // The derivation below runs only when the node has no collectionItemInfo of its own.
        Object existing = node.getConfig().entries.get(SemanticsProperties.collectionItemInfo);
        if (existing == null) {
            SemanticsNode parent = node.getParent();
            if (parent != null) {
                Object group = parent.getConfig().entries.get(SemanticsProperties.selectableGroup);
                if (group != null) {
                    CollectionInfo collection = (CollectionInfo) parent.getConfig().entries.get(SemanticsProperties.collectionInfo);
                    // A parent collectionInfo with a negative row or column count stops the
                    // derivation; a missing one lets it continue.
                    if (collection == null || collection.rowCount >= 0 && collection.columnCount >= 0) {
                        if (node.getConfig().entries.containsKey(SemanticsProperties.selected)) {
                            ArrayList list = new ArrayList<>();
                            List collectionNode = SemanticsNode.childrenOf(4, parent);
                            int size = collectionNode.size();
                            int siblingPos = 0;
                            // siblingPos becomes the node's index among the selectable siblings,
                            // ordered by place order. Siblings whose place order is equal to the
                            // node's, including the node itself, are not counted.
                            for (int k = 0; k < size; k++) {
                                SemanticsNode sibling = (SemanticsNode) collectionNode.get(k);
                                if (sibling.getConfig().entries.containsKey(SemanticsProperties.selected)) {
                                    list.add(sibling);
                                    if (sibling.layoutNode.getPlaceOrder() < node.layoutNode.getPlaceOrder()) {
                                        siblingPos++;
                                    }
                                }
                            }
                            if (!list.isEmpty()) {
                                boolean isVertical = isSpacingAscending(list);
                                // Example: the node is the third of three selectable siblings set
                                // side by side, so siblingPos is 2. isSpacingAscending returns
                                // true, which gives row 0 and second index 2. When it returns
                                // false, row is 2 and the second index is 0.
                                int row = isVertical ? 0 : siblingPos;
                                int i = isVertical ? siblingPos : 0;
                                Object itemInfoValue = node.getConfig().entries.get(SemanticsProperties.selected);
                                // A missing selected value is passed as false.
                                ItemInfoWrapper collectionItemInfo = ItemInfoWrapper.create(row, i, (Boolean) (itemInfoValue == null ? Boolean.FALSE : itemInfoValue));
                                info.node.setCollectionItemInfo((AccessibilityNodeInfo.CollectionItemInfo) collectionItemInfo.info);
                            }
                        }
                    }
                }
            }
            return;
        }
        Todo.notImplemented();
    }
}
