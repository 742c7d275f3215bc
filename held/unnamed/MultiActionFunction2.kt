/*
 * Each kind casts the stored fields and the argument to the types its branch needs, so a value of
 * another type throws ClassCastException. Kind 1 walks the instance map's metadata in groups of
 * eight slots. For each occupied slot whose stored token is not the current one, it unlinks the
 * instance from the target's observations and then deletes the entry.
 */
package unnamed

/**
 * Three callbacks sharing one class, chosen by [kind]:
 * 0 moves a selected index by the given step, clamped to the list's indices;
 * 1 drops tracked instances whose token differs from the current one;
 * any other kind places an item at the container's scroll offset.
 */
internal class MultiActionFunction2(
    private val first: Any?,
    private val number: Int,
    private val second: Any?,
    private val kind: Byte
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind.toInt()) {
            0 -> {
                val list = first as List<*>
                val selection = second as MutableIndexState
                val step = p1 as Int
                if (list.isNotEmpty()) {
                    // Example: number 3 and step 5 on six items gives 8, which is clamped to 5; a
                    // step of -10 gives 0. An empty list leaves the selection unchanged, since its
                    // lastIndex would be -1.
                    selection.setValue((number + step).coerceIn(0, list.lastIndex))
                }
            }
            1 -> {
                val scope = first as TrackedScope
                val instances = second as InstanceTokenMap
                val target = p1 as CompositionTarget?
                if (scope.currentToken == number && instances == scope.trackedInstances && target is ObservingComposition) {
                    val metadata = instances.metadata
                    val lastGroup = metadata.size - 2
                    if (lastGroup >= 0) {
                        var group = 0
                        while (true) {
                            var slots = metadata[group]
                            // Skip groups of eight slots that hold no entry.
                            if (((slots.inv() shl 7) and slots and -9187201950435737472L) != -9187201950435737472L) {
                                // Earlier groups scan eight slots and the last group scans seven.
                                // With lastGroup 2, group 0 gives 8 - 0 = 8 and group 2 gives 8 -
                                // 1 = 7.
                                val slotCount = 8 - ((group - lastGroup).inv() ushr 31)
                                for (slot in 0 until slotCount) {
                                    // A low byte below 128 marks a slot holding an entry; the
                                    // shift at the end of each step moves the next slot's byte
                                    // into place.
                                    if ((slots and 0xffL) < 128L) {
                                        val index = (group shl 3) + slot
                                        val instance = instances.keys[index]
                                        val stale = instances.values[index] != number
                                        if (stale) {
                                            val observations = target.observations
                                            ScopeIndexes.removeScope(observations, instance, scope)
                                            if (instance is DerivedValue) {
                                                // A derived value leaves the derived index only once
                                                // no observation refers to it any more.
                                                if (!observations.contains(instance)) {
                                                    ScopeIndexes.removeKey(target.derivedObservations, instance)
                                                }
                                                scope.dependencies?.remove(instance)
                                            }
                                        }
                                        if (stale) {
                                            // Deleting the entry comes after the unlinking above,
                                            // which still reads the instance at this index.
                                            instances.removeValueAt(index)
                                        }
                                    }
                                    slots = slots shr 8
                                }
                                // Only the last group has fewer than eight slots, so reaching it
                                // ends the walk.
                                if (slotCount != 8) break
                            }
                            if (group == lastGroup) break
                            group++
                        }
                    }
                }
            }
            else -> {
                val container = first as ScrollContainerNode
                val placeable = second as PlaceableItem
                val placement = p1 as PlacementContext
                var scroll = container.scroller.offsetState.current()
                if (scroll < 0) {
                    scroll = 0
                }
                // Scroll is clamped into 0..number and then negated. For example, scroll 120 with
                // number 80 gives -80, and a negative scroll gives 0.
                val offset = -(if (scroll <= number) scroll else number)
                val vertical = container.isVertical
                val x = if (vertical) 0 else offset
                val y = if (!vertical) 0 else offset
                // The flag is set only for the duration of this single place call.
                placement.scrolledPlacement = true
                PlacementContext.place(placement, placeable, x, y)
                placement.scrolledPlacement = false
            }
        }
    }
}
