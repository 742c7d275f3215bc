/*
 * Walks a slot table whose groups take five ints each, going from a starting group up through its
 * parents. For each group it gives a TreeEntryCollector the key, the object key or
 * ComposeSpacing.empty, the group info and an extra value, then returns the collected entries. The
 * extra value starts as a slot offset or a caller value, and each parent afterwards gets the
 * anchor of the child just visited. searchMatchingIndex instead descends depth first to find the
 * group holding a DependencyState for a given owner, and findMatchingIndex wraps it in a reader
 * that it always closes.
 */
package unnamed

/** Walks from the reader's current group up through its parents, recording one entry per group. */
fun collectTree(cursor: GroupReader): List<Any?> =
  if (cursor.closed || cursor.groupsSize == 0) emptyList() else {
    val buffer = TreeEntryCollector(cursor)
    val groups = cursor.groups
    var index = cursor.currentGroup
    // The first entry gets the reader's slot position relative to the value that dataIndex returns
    // for the current group.
    var aux: Any? = cursor.currentSlot - ConcurrentModificationThrower.dataIndex(index, groups)

    while (index >= 0) {
      val data = if (cursor.hasObjectKey(index)) cursor.objectKey(index, groups) else ComposeSpacing.empty
      buffer.addEntryIfEqual(cursor.groupKey(index), data, cursor.table.groupInfo(index), aux)
      aux = cursor.anchor(index)
      index = cursor.parent(index)
    }

    buffer.entries
  }

/**
 * Collects entries from [index] up through its parents; [start] and [end] override the initial slot offset and the
 * first parent.
 */
fun collectSubtree(session: SessionTransaction, start: Int?, index: Int, end: Int?): List<Any?> =
  if (session.isClosed || session.size() == 0) emptyList() else {
    val buffer = TreeEntryCollector(session)
    var currentIndex = index
    // stopIndex always holds the next group to visit: end if given, else a nonnegative parentHint,
    // else the computed parent.
    var stopIndex = end ?: if (session.parentHint >= 0) session.parentHint else session.parentOf(currentIndex, session.groups)
    var aux: Any? = start
                ?: (session.slotCursor - session.slotIndex(session.groupAddress(currentIndex), session.groups) +
                    ((session.sourceOffsets?.lookup(currentIndex) as EntryMap?)?.offset ?: 0))
    var slot: Int
    if (session.groupAddress(currentIndex) * 5 < session.groups.size) {
      slot = session.keyOf(currentIndex)
    } else {
      // The index lies past the group data, so start from its parent.
      val next = if (stopIndex >= 0) session.parentOf(stopIndex, session.groups) else stopIndex
      slot = session.keyOf(stopIndex)
      currentIndex = stopIndex
      stopIndex = next
    }

    while (currentIndex >= 0) {
      val address = session.groupAddress(currentIndex)
      // Bit 0x20000000 of a group's second int decides whether the group carries an object key.
      val hasMark = (session.groups[address * 5 + 1] and 0x20000000) != 0

      val data = if (hasMark) session.objectKeyOf(currentIndex) else ComposeSpacing.empty

      buffer.addEntryIfEqual(slot, data, session.groupInfoOf(currentIndex), aux)

      aux = session.anchorOf(currentIndex)
      if (stopIndex >= 0) {
        val next = session.parentOf(stopIndex, session.groups)
        slot = session.keyOf(stopIndex)
        currentIndex = stopIndex
        stopIndex = next
      } else {
        currentIndex = stopIndex
      }
    }

    buffer.entries
  }

/** Collects entries starting from the session's current group. */
fun collectAll(session: SessionTransaction): List<Any?> =
  collectSubtree(session, null, session.currentGroup, null)

fun findMatchingIndex(table: IntTable, target: StateOwner): Int? {
  val cursor = table.openReader()

  return try {
    searchMatchingIndex(cursor, target, 0, cursor.groupsSize)
  } finally {
    // The reader is closed even when the search throws.
    cursor.close()
  }
}

fun searchMatchingIndex(cursor: GroupReader, target: StateOwner, index: Int, end: Int): Int? {
  var currentIndex = index
  val groups = cursor.groups

  while (currentIndex < end) {
    // The fourth int of a group is its size in groups, so groupEnd is the next sibling; group 4 of
    // size 3 covers 4 to 6, and the scan resumes at 7.
    val groupEnd = currentIndex + groups[currentIndex * 5 + 3]

    // Only groups with key 206 and the marker object key are inspected.
    if (cursor.hasKeyData(currentIndex) && cursor.groupKey(currentIndex) == 206 && cursor.objectKey(currentIndex, groups) == Assertions.marker) {
      // A missing slot value or one of another type yields null, and the group is skipped.
      val fact = cursor.slot(currentIndex, 0) as? ObserverRegistration
      val depsState = (fact?.state as? DependencyState)
      if (depsState != null && depsState.owner == target) {
        return currentIndex
      }
    }

    if (cursor.hasChildren(currentIndex)) {
      val found = searchMatchingIndex(cursor, target, currentIndex + 1, groupEnd)
      if (found != null) return found
    }

    currentIndex = groupEnd
  }

  return null
}

fun collectAncestors(cursor: GroupReader, index: Int, initial: Int?): ArrayList<Any?> {
  val buffer = TreeEntryCollector(cursor)
  // Only the first entry gets initial; each later entry gets the anchor of the child visited
  // before it.
  var subcompose: Any? = initial
  var current = index
  var ownerIndex = cursor.parent(current)
  var ownerAnchor = cursor.anchor(current)

  while (current >= 0) {
    val data = if (cursor.hasObjectKey(current)) cursor.objectKey(current, cursor.groups) else ComposeSpacing.empty
    val ownerKey = cursor.groupKey(current)
    buffer.addEntryIfEqual(ownerKey, data, cursor.table.groupInfo(current), subcompose)

    if (ownerIndex >= 0) {
      val nextAnchor = cursor.anchor(ownerIndex)
      val nextOwner = cursor.parent(ownerIndex)
      subcompose = ownerAnchor
      ownerAnchor = nextAnchor
      current = ownerIndex
      ownerIndex = nextOwner
    } else {
      current = ownerIndex
      subcompose = ownerAnchor
    }
  }

  return buffer.entries
}
