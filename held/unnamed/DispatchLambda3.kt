/*
 * Turns a press into a drag. It waits for the same pointer to move past the touch slop before the
 * long-press timeout. If the owner isn't focused, it requests focus on the first focus target
 * found from the owner's node. It then calls onSlopExceeded and consumes that pointer's later
 * changes. It returns early when the press doesn't qualify, or when the pointer is released,
 * consumed or timed out first.
 */
package unnamed

private suspend fun Host.dispatch(owner: DispatchOwner) {
    val candidate = Scheduler.awaitFirstPress(this, true, Dispatch.Initial)
    // Only a first press of type 3 or 4 goes on; any other type returns at once.
    if (
        candidate.type != 3 &&
        candidate.type != 4
    ) {
        return
    }
    // The position packs x's float bits in the upper 32 bits and y's in the lower 32, and
    // target.size packs the integer width and height the same way. For example, with a size of 200
    // by 100, a press at (50.0, 120.0) has y 120 ≥ 100, so inside is false.
    val xi = (candidate.position shr 32).toInt()
    val yi = (candidate.position and 0xffffffffL).toInt()
    val inside =
        Float.fromBits(xi) >= 0f &&
            Float.fromBits(xi) < (target.size shr 32).toInt() &&
            Float.fromBits(yi) >= 0f &&
            Float.fromBits(yi) < (0xffffffffL and target.size).toInt()
    // Events are read in the Main pass only when the owner isn't focused and the press fell
    // outside the target; otherwise the Initial pass is used.
    val mode = if (!owner.focused && !inside) Dispatch.Main else Dispatch.Initial
    var snap = awaitEvent(mode)
    var match: PointerChange?
    // Wait until the same pointer moves past the slop before the timeout runs out.
    while (true) {
        match =
            snap.changes.firstOrNull {
                !it.isConsumed() &&
                    ClipModifiers.idsEqual(
                        it.id,
                        candidate.id,
                    ) &&
                    it.pressed
            }
        // Gives up when the pointer's change is missing, consumed or released, or when the event
        // type is 2. It also gives up once the long-press timeout has passed since the press: with
        // 500 ms, a change at uptime 1500 after a press at 1000 ends the wait.
        if (match == null || match.uptime - candidate.uptime >= config().longPressTimeout() || snap.type == 2) {
            match = null
            break
        }
        // Keeps match and stops waiting once the straight-line distance from the press point
        // exceeds the slop; smaller moves wait for the next event.
        if (DelayValue.distance(DelayValue.minus(match.position, candidate.position)) >
            config().touchSlop()
        ) {
            break
        }
        snap = awaitEvent(mode)
    }
    if (match == null) {
        return
    }
    // The walk starts at owner.node and looks for nodes whose kindSet has bit 0x400.
    if (!owner.focused) {
        // Request focus on the first focus target found on this node, its delegates or below it.
        var current: UiNode? = owner.node
        var pending: NodeVector? = null
        while (true) {
            // current is null once the node and its queued delegates held no FocusableNode, so the
            // search moves to the nodes below.
            if (current == null) {
                if (!owner.node.attached) {
                    // The fallback search requires an attached node and calls Checks.fail
                    // otherwise.
                    Checks.fail("visitChildren called on an unattached node")
                }
                // Depth-first stack of nodes still to visit, popped from the end.
                val branches = NodeVector(arrayOfNulls<UiNode>(16))
                val start = owner.node
                val first = start.child
                if (first == null) {
                    NodeTraversal.addChildren(branches, start)
                } else {
                    branches.add(first)
                }
                branches@ while (true) {
                    val count = branches.size
                    if (count == 0) {
                        break
                    }
                    val top = branches.removeAt(count - 1) as UiNode
                    // When top's childKindSet lacks bit 0x400, top itself is skipped and its
                    // children are pushed instead.
                    if (top.childKindSet and 0x400 == 0) {
                        NodeTraversal.addChildren(branches, top)
                        continue
                    }
                    var branch: UiNode? = top
                    // Follows the child chain to the first node with bit 0x400, then searches it
                    // and its delegates. After that it resumes with the next stacked node without
                    // going below it.
                    while (branch != null) {
                        if (branch.kindSet and 0x400 != 0) {
                            var item: UiNode? = branch
                            var nested: NodeVector? = null
                            while (item != null) {
                                if (item is FocusableNode) {
                                    FocusActions.requestFocus(item)
                                    // The first FocusableNode found ends the whole search.
                                    break@branches
                                }
                                // A single matching delegate is followed in place. A second match
                                // moves the current item and every further match onto nested, to
                                // be popped one by one.
                                if (item.kindSet and 0x400 != 0 && item is DelegatingUiNode) {
                                    var delegate = item.delegate
                                    var matches = 0
                                    while (delegate != null) {
                                        if (delegate.kindSet and 0x400 != 0) {
                                            if (++matches == 1) {
                                                item = delegate
                                            } else {
                                                if (nested == null) {
                                                    nested = NodeVector(arrayOfNulls<UiNode>(16))
                                                }
                                                if (item != null) {
                                                    nested.add(item)
                                                    item = null
                                                }
                                                nested.add(delegate)
                                            }
                                        }
                                        delegate = delegate.child
                                    }
                                    if (matches == 1) {
                                        continue
                                    }
                                }
                                // Moves on to the next queued delegate; the loop ends once pop
                                // returns null.
                                item = NodeTraversal.pop(nested)
                            }
                            continue@branches
                        }
                        branch = branch.child
                    }
                }
                // Ends the focus search once the stack empties, whether or not a target was found.
                break
            }
            if (current is FocusableNode) {
                FocusActions.requestFocus(current)
                break
            }
            // Delegates are handled the same way as in the fallback search above, queuing on
            // pending.
            if (current.kindSet and 0x400 != 0 && current is DelegatingUiNode) {
                var delegate = current.delegate
                var matches = 0
                while (delegate != null) {
                    if (delegate.kindSet and 0x400 != 0) {
                        if (++matches == 1) {
                            current = delegate
                        } else {
                            if (pending == null) {
                                pending = NodeVector(arrayOfNulls<UiNode>(16))
                            }
                            if (current != null) {
                                pending.add(current)
                                current = null
                            }
                            pending.add(delegate)
                        }
                    }
                    delegate = delegate.child
                }
                if (matches == 1) {
                    continue
                }
            }
            // Takes the next queued delegate, or null, which starts the search below the node.
            current = NodeTraversal.pop(pending)
        }
    }
    // onSlopExceeded runs before the moving change is consumed, whether or not focus was
    // requested.
    owner.onSlopExceeded.invoke()
    match.consume()
    // Every unconsumed, pressed change for the same pointer is now consumed in the Initial pass.
    // The function returns at the first event that has none.
    snap = awaitEvent(Dispatch.Initial)
    while (true) {
        val next =
            snap.changes.firstOrNull {
                !it.isConsumed() &&
                    ClipModifiers.idsEqual(it.id, candidate.id) &&
                    it.pressed
            } ?: return
        next.consume()
        snap = awaitEvent(Dispatch.Initial)
    }
}
