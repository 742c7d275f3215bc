/*
 * Wraps a sequence built over a NodeTree or a ResourceKey2, and removes elements from whichever
 * owner it was built on.
 */
package unnamed

import kotlin.sequences.iterator

// Iterates over the owner's elements; remove() deletes the element at [index], which the sequence builder records.
class RemovableSequenceIterator<T> : MutableIterator<T> {
  private val context: Any

  @JvmField
  var index: Int = -1

  private val delegate: Iterator<T>

  constructor(tree: NodeTree) {
    context = tree
    delegate = iterator(NodeSequenceBuilder(tree, this)) as Iterator<T>
  }

  constructor(key: ResourceKey2) {
    context = key
    delegate = iterator(ResourceSequenceBuilder(key, this)) as Iterator<T>
  }

  override fun hasNext() = delegate.hasNext()

  override fun next(): T = delegate.next()

  /**
   * An index of -1 means there is nothing to remove, so remove() does nothing then. Resetting the
   * index afterwards makes a second call a no-op.
   */
  override fun remove() {
    val backIndex = index.takeIf { it != -1 } ?: return
    when (context) {
      is NodeTree -> context.items.removeAt(backIndex)
      else -> (context as ResourceKey2).items.removeItemAt(backIndex)
    }
    index = -1
  }
}
