/*
 * Mutable window over the backing list that covers backing indices offset until end. Each
 * operation turns a view index into a backing index by adding offset, and every insert or removal
 * made through the view moves end by the same count, so size stays end minus offset. Changes made
 * to the backing list directly do not move end. The kind byte picks a variant per method, mostly
 * identical: kind 0 checks indices with RangeGuard and passes mode 0 to SubListIterator, while
 * other kinds use IndexGuard and mode 1.
 */
package unnamed

class SubListView(
  val list: MutableList<Any?>,
  val offset: Int,
  var end: Int,
  val kind : Byte,
) : MutableList<Any?> {

  /**
   * Inserts at the shifted position and widens the window: with offset 2 and end 5, add(1, x) puts
   * x at backing index 3, and end becomes 6.
   */
  override fun add(index: Int, element: Any?) {
    when(kind.toInt()){
      0-> {
        list.add(index + offset, element);this.end++
      }
      1-> list.add(index + offset, element).also { end++ }
      else -> {list.add(index + offset, element);end++}
    }
  }
  /**
   * end grows by elements.size, and the result is true only for a non-empty collection, whatever
   * the backing addAll reports.
   */
  override fun addAll(index: Int, elements: Collection<Any?>): Boolean {
    when(kind.toInt()){
      0-> {
        list.addAll(index + offset, elements);this.end += elements.size;return elements.size > 0
      }
      1-> {
        list.addAll(index + offset, elements);val size = elements.size;end += size;return size > 0
      }
      else -> {
        list.addAll(index + offset, elements);val size = elements.size;end += size;return size > 0
      }
    }

  }
  override fun clear() {
    when(kind.toInt()){
      // Removes from the last index down to offset, so each removal leaves the indices still to
      // visit unshifted; afterwards end equals offset.
      0-> {for (i in end - 1 downTo offset) { list.removeAt(i) };this.end = offset}
      1-> {for (i in end - 1 downTo offset) { list.removeAt(i) };end = offset}
      else -> {for (i in end - 1 downTo offset) { list.removeAt(i) };end = offset}
    }

  }
  override fun contains(element: Any?): Boolean {
    when(kind.toInt()){
      0->  {for (i in offset until end) { if (list[i] == element) {return true}};return false}
      1->  {for (i in offset until end) { if (list[i] == element) {return true}};return false}
      else ->  {for (i in offset until end) { if (list[i] == element) {return true}};return false}
    }

  }
  /**
   * An empty collection gives true.
   */
  override fun containsAll(elements: Collection<Any?>): Boolean = elements.all { contains(it) }
  override fun get(index: Int): Any? {
    when(kind.toInt()){
      0-> {RangeGuard.checkIndex(this, index);return list[index + offset]}
      1-> return IndexGuard.checkIndex(this, index).run { list[index + offset] }
      else -> {IndexGuard.checkIndex(this, index);return list[index + offset]}
    }

  }
  override fun indexOf(element: Any?): Int {
    when(kind.toInt()){
      // The result is relative to the view: a match at backing index 7 with offset 5 returns 2,
      // and -1 means no match.
      0->  {for (i in offset until end) { if (list[i] == element) {return i - offset}};return -1}
      1-> {for (i in offset until end) { if (list[i] == element) {return  i - offset}}
        return  -1
      }
      else ->  {for (i in offset until end) { if (list[i] == element) {return i - offset}};return -1}
    }

  }
  override val size: Int
    get() {
    when(kind.toInt()){
      0-> return end - offset
      1-> return end - offset
      else-> return end - offset
    }

  }
  override fun isEmpty(): Boolean {
    when(kind.toInt()){
      0-> return end == offset
      1-> return end == offset
      else-> return end == offset
    }

  }
  override fun iterator(): MutableIterator<Any?> {
    when(kind.toInt()){
      // Every iterator starts at view index 0, and kind 0 passes mode 0 while all other kinds pass
      // mode 1.
      0-> return SubListIterator(this, 0, 0)
      1-> return SubListIterator(this, 0, 1)
      else-> return SubListIterator(this, 0, 1)
    }

  }
  override fun lastIndexOf(element: Any?): Int {
    when(kind.toInt()){
      // Scans backward from end - 1, so the last occurrence in the window is found first.
      0->  {for (i in (end - 1) downTo offset) { if (list[i] == element) {return i - offset}};return -1}
      1-> {for (i in (end - 1) downTo offset) { if (list[i] == element) return i - offset };return -1}
      else-> {for (i in (end - 1) downTo offset) { if (list[i] == element) { return i - offset } };return -1}
    }

  }
  override fun listIterator(): MutableListIterator<Any?> {
    when(kind.toInt()){
      0-> return SubListIterator(this, 0, 0)
      1-> return SubListIterator(this, 0, 1)
      else-> return SubListIterator(this, 0, 1)
    }

  }
  override fun add(element: Any?): Boolean {
    when(kind.toInt()){
      // Inserts at end, just past the window, then post-increments end so the new element falls
      // inside it.
      0-> {list.add(end++, element);return true}
      1-> {list.add(end++, element);return true }
      else-> { list.add(end++, element);return true}
    }

  }
  override fun addAll(elements: Collection<Any?>): Boolean {
    when(kind.toInt()){
      0-> {
        list.addAll(end, elements);this.end += elements.size;return elements.size > 0
      }
      1-> {
        list.addAll(end, elements);val size = elements.size;end += size;return size > 0
      }
      else -> {
        list.addAll(end, elements);val size = elements.size;end += size;return size > 0
      }
    }

  }
  override fun remove(element: Any?): Boolean {
    when(kind.toInt()){
      // Removes only the first match in the window and shrinks end by one.
      0->  {for (i in offset until end) { if (list[i] == element) {list.removeAt(i);end--;return true}};return false}
      else-> {for (i in offset until end) { if (list[i] == element) {list.removeAt(i);end--;return true}};return false}
    }

  }
  override fun removeAll(elements: Collection<Any?>): Boolean {
    when(kind.toInt()){
      // Each remove call drops at most one occurrence, so a view holding [a, a] keeps one a after
      // removeAll([a]); the result tells whether end moved.
      0-> {val before = end;for (e in elements) { remove(e) };return before != this.end }
      else-> {val before = end;for (e in elements) { remove(e) };return before != this.end }
    }

  }
  override fun retainAll(elements: Collection<Any?>): Boolean {
    when(kind.toInt()){
      // Walks backward so that removals never shift elements not yet checked; the result tells
      // whether anything was removed.
      0-> {val before = end;for (i in (end-1) downTo offset) { if (!elements.contains(list[i])) {list.removeAt(i);end--}};return before != end}
      1-> {val before = end;for (i in (end-1) downTo offset) { if (!elements.contains(list[i])) {list.removeAt(i);end--}};return before != end}
      else-> {val before = end;for (i in (end-1) downTo offset) { if (!elements.contains(list[i])) {list.removeAt(i);end--}};return before != end}
    }

  }
  override fun set(index: Int, element: Any?): Any? {
    when(kind.toInt()){
      // Returns the element previously stored at that view index.
      0-> {RangeGuard.checkIndex(this, index);return list.set(index + offset, element)}
      1-> return IndexGuard.checkIndex(this, index).run { list.set(index + offset, element)}
      else-> return IndexGuard.checkIndex(this, index).run { list.set(index + offset, element) }
    }

  }
  override fun subList(fromIndex: Int, toIndex: Int): MutableList<Any?> {
    when(kind.toInt()){
      // The nested view's backing list is this view, so changes through it also move this view's
      // end. A kind 0 view stays kind 0, and every other kind yields kind 1.
      0-> {RangeGuard.checkRange(fromIndex, toIndex, this);return SubListView(this, fromIndex, toIndex, 0)}
      else -> {IndexGuard.checkRange(fromIndex, toIndex, this);return SubListView(this, fromIndex, toIndex, 1)}
    }

  }
  override fun listIterator(index: Int): MutableListIterator<Any?> {
    when(kind.toInt()){
      // The start index is passed to SubListIterator unchecked.
      0-> return SubListIterator(this, index, 0)
      else-> return SubListIterator(this, index, 1)
    }
  }
  override fun removeAt(index: Int): Any? {
    when(kind.toInt()){
      // Checks the view index, then removes at the shifted position and shrinks the window by one.
      0-> {RangeGuard.checkIndex(this, index);val removed = list.removeAt(index + offset);end--;return removed}
      else-> {IndexGuard.checkIndex(this, index);val removed = list.removeAt(index + offset);end--;return removed}
    }
  }
}
