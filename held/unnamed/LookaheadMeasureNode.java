/*
 * Measures a layout node during the lookahead pass. Intrinsic sizing and measuring go to the
 * node's measure policies, and alignment-line queries go to its lookahead pass state. Each of the
 * four intrinsic methods gets the current intrinsics policy, takes its measure policy and node,
 * and queries them with that node's outer coordinator and child measurables. measure applies the
 * constraints, resets each child's measuredByParent, then stores the policy's result.
 * calculateAlignmentLine records where the line was read, forces a child layout, then reads and
 * caches the value.
 */
package unnamed;

public final class LookaheadMeasureNode extends LookaheadNodeBase {
    public LookaheadMeasureNode(InnerCoordinator wrapper) {
        super(wrapper);
    }

    @Override
    public final int minIntrinsicWidth(int height) {
        // The intrinsics policy supplies both the measure policy and the node to query. The same
        // three-step lookup repeats in the other intrinsic methods, which differ only in the
        // policy call.
        IntrinsicsPolicy activeLookaheadState = coordinator.layoutNode.intrinsicsPolicy();
        NodeMeasurePolicy lookaheadMeasurePolicy = activeLookaheadState.currentMeasurePolicy();
        TreeNode lookaheadNode = (TreeNode) activeLookaheadState.node;
        return lookaheadMeasurePolicy.minIntrinsicWidth(lookaheadNode.nodeChain.outerCoordinator, lookaheadNode.childMeasurables(), height);
    }

    @Override
    public final void placeChildren() {
        // Placement goes through the node's lookahead pass, which gets the onPlaced call.
        LookaheadPass layout = coordinator.layoutNode.layoutDelegate.lookaheadPass;
        layout.onPlaced();
    }
    @Override
    public final int maxIntrinsicWidth(int height) {
        IntrinsicsPolicy activeLookaheadState = coordinator.layoutNode.intrinsicsPolicy();
        NodeMeasurePolicy lookaheadMeasurePolicy = activeLookaheadState.currentMeasurePolicy();
        TreeNode lookaheadNode = (TreeNode) activeLookaheadState.node;
        return lookaheadMeasurePolicy.maxIntrinsicWidth(lookaheadNode.nodeChain.outerCoordinator, lookaheadNode.childMeasurables(), height);
    }
    @Override
    public final int minIntrinsicHeight(int width) {
        IntrinsicsPolicy activeLookaheadState = coordinator.layoutNode.intrinsicsPolicy();
        NodeMeasurePolicy lookaheadMeasurePolicy = activeLookaheadState.currentMeasurePolicy();
        TreeNode lookaheadNode = (TreeNode) activeLookaheadState.node;
        return lookaheadMeasurePolicy.minIntrinsicHeight(lookaheadNode.nodeChain.outerCoordinator, lookaheadNode.childMeasurables(), width);
    }

    @Override
    public final int calculateAlignmentLine(AlignmentKey alignmentLine) {
        LookaheadPass layout = coordinator.layoutNode.layoutDelegate.lookaheadPass;
        AlignmentTracker lookaheadAlignment = layout.alignmentLines;
        // Outside placement, the tracker records whether the line was read during lookahead
        // measure or during layout.
        if (!layout.isPlacing) {
            NodeLayoutDelegate node = layout.delegate;
            if (node.layoutState == NodeState.LookaheadMeasuring) {
                lookaheadAlignment.usedDuringMeasure = true;
                // When dirty alignment data is read during lookahead measure, another lookahead
                // layout is scheduled and flagged as caused by alignment.
                if (lookaheadAlignment.dirty) {
                    node.lookaheadLayoutPending = true;
                    node.lookaheadLayoutPendingForAlignment = true;
                }
            } else {
                lookaheadAlignment.usedDuringLayout = true;
            }
        }
        AlignmentDelegate lookaheadDelegate = layout.innerCoordinator().lookaheadDelegate;
        // Saves the delegate's placingForAlignment flag so it can be restored after the children
        // are laid out. It is null when there is no lookahead delegate.
        Boolean previousPlaceOrder = lookaheadDelegate != null ? lookaheadDelegate.placingForAlignment : null;
        AlignmentDelegate lookaheadDelegate2 = layout.innerCoordinator().lookaheadDelegate;
        if (lookaheadDelegate2 != null) {
            lookaheadDelegate2.placingForAlignment = true;
        }
        // Children are laid out while placingForAlignment is true, and the alignment values are
        // read only after this call.
        layout.layoutChildren();
        AlignmentDelegate lookaheadDelegate3 = layout.innerCoordinator().lookaheadDelegate;
        if (lookaheadDelegate3 != null) {
            // Restores the saved flag, or false when none was saved.
            lookaheadDelegate3.placingForAlignment = previousPlaceOrder != null ? previousPlaceOrder : false;
        }
        Integer result = (Integer) lookaheadAlignment.values.get(alignmentLine);
        // Integer.MIN_VALUE is returned and cached when the tracker holds no value for this line.
        int size = Integer.MIN_VALUE;
        if (result != null) {
            size = result;
        }
        // The result is cached whether it is a real position or Integer.MIN_VALUE.
        alignmentLineCache.store(size, alignmentLine);
        return size;
    }

    @Override
    public final int maxIntrinsicHeight(int width) {
        IntrinsicsPolicy activeLookaheadState = coordinator.layoutNode.intrinsicsPolicy();
        NodeMeasurePolicy lookaheadMeasurePolicy = activeLookaheadState.currentMeasurePolicy();
        TreeNode lookaheadNode = (TreeNode) activeLookaheadState.node;
        return lookaheadMeasurePolicy.maxIntrinsicHeight(lookaheadNode.nodeChain.outerCoordinator, lookaheadNode.childMeasurables(), width);
    }

    @Override
    public final PlacedItem measure(long constraints) {
        applyConstraints(constraints);
        Coordinator coordinator = this.coordinator;
        NodeVector children = coordinator.layoutNode.childrenVector();
        Object[] content = children.items;
        // Before the policy runs, every child's lookahead measuredByParent is reset to NotUsed.
        for (int index = 0, length = children.size; index < length; index++) {
            LookaheadPass layout = ((TreeNode) content[index]).layoutDelegate.lookaheadPass;
            layout.measuredByParent = UsageKind.NotUsed;
        }
        TreeNode layoutNode = coordinator.layoutNode;
        // The policy measures with this node as its scope. Its result is stored, and this node
        // itself is returned as the placed item.
        setMeasureResult(layoutNode.measurePolicy.measure(this, layoutNode.childMeasurables(), constraints));
        return this;
    }
}
