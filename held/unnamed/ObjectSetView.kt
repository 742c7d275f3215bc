/*
 * Presents an ObjectSet as a MutableSet, delegating most calls but working directly on the set's
 * internals for bulk add and remove. addAll claims a slot with findInsertIndex and links it at the
 * tail of an insertion order kept as previous and next slot numbers packed into longs. removeAll
 * hashes each element, scans the metadata eight bytes at a time for a matching slot and calls
 * removeAt on it.
 */
package unnamed

class ObjectSetView(val map: ObjectSet) : MutableSet<Any?> {
  val set: ObjectSet = map

  override val size
    get() = map.size

  override fun isEmpty() = map.size == 0

  override fun iterator() = RemovableSequenceIterator(this)

  override fun clear() {
    set.clear()
  }

  override fun addAll(elements: Collection<Any?>): Boolean {
    val oldSize = set.size

    for (element in elements) {
      val index = set.findInsertIndex(element)
      set.elements[index] = element
      val links = set.links
      val tail = set.tail
      // Append the slot to the tail of the insertion-order links.
      links[index] = (tail.toLong() and 0x7fffffffL) or 0x3fffffff80000000L
      if (tail != Int.MAX_VALUE) {
        // Only the old tail's next field is rewritten; the mask keeps its previous field intact.
        links[tail] = ((index.toLong() and 0x7fffffffL) shl 31) or (links[tail] and -0x3fffffff80000001L)
      }
      set.tail = index
      if (set.head == Int.MAX_VALUE) {
        set.head = index
      }
    }

    return oldSize != set.size
  }

  override fun add(element: Any?) = set.add(element)

  override fun remove(element: Any?) = set.remove(element)

  override fun removeAll(elements: Collection<Any?>): Boolean {
    val oldSize = set.size

    for (element in elements) {
      val hashProduct = (element?.hashCode() ?: 0) * -862048943
      val hash = hashProduct xor (hashProduct shl 16)
      val lowHash = hash and 0x7f
      val mask = set.capacityMask
      var probe = (hash ushr 7) and mask
      var probeOffset = 0
      var found = -1
      // Probe the table eight slots at a time until the element or an empty slot is found.
      search@ while (true) {
        val metadata = set.metadata
        val wordIndex = probe shr 3
        val bitOffset = (probe and 7) shl 3
        val low = metadata[wordIndex] ushr bitOffset
        // Builds an eight-byte window that may start at any byte. When bitOffset is 0 the mask is
        // zero, because Kotlin would treat a shift by 64 as a shift by 0 and would otherwise mix
        // in the next word.
        val group = ((metadata[wordIndex + 1] shl (64 - bitOffset)) and ((-bitOffset.toLong()) shr 63)) or low
        val matches = (lowHash * 0x0101010101010101L) xor group
        // Bytes equal to lowHash become zero after the xor, and this bit trick sets the top bit of
        // those bytes; false hits are possible, so each candidate is still compared with equals.
        var candidates = matches.inv() and (matches - 0x0101010101010101L) and -0x7f7f7f7f7f7f7f80L
        while (candidates != 0L) {
          val slot = ((candidates.countTrailingZeroBits() shr 3) + probe) and mask
          if (set.elements[slot] == element) {
            found = slot
            break@search
          }
          candidates = candidates and (candidates - 1L)
        }
        if ((group and (group.inv() shl 6) and -0x7f7f7f7f7f7f7f80L) != 0L) {
          break
        }
        // The step grows by eight each round, so successive groups start 8, 24 and 48 slots past
        // the first.
        probeOffset += 8
        probe = (probe + probeOffset) and mask
      }
      if (found >= 0) {
        set.removeAt(found)
      }
    }

    return oldSize != set.size
  }

  override fun retainAll(elements: Collection<Any?>) = set.retainAll(elements)

  override fun containsAll(elements: Collection<Any?>): Boolean = elements.all { map.contains(it) }

  override fun contains(element: Any?) = map.contains(element)

  override fun hashCode() = map.hashCode()

  override fun equals(other: Any?) =
      when {
        this === other -> true
        other is ObjectSetView -> map == other.map
        else -> false
      }

  override fun toString() = map.toString()
}
