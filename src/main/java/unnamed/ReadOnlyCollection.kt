/*
 * Wraps an androidx MutableScatterSet, created with capacity 6, as a Kotlin Collection, so
 * elements stay unique and unordered. It also exposes add, remove, retain and clear, which mutate
 * that storage.
 */
package unnamed

import androidx.collection.MutableScatterSet as jt3

class ReadOnlyCollection : Collection<Any?> {
	private val storage = jt3<Any?>(6)

	override val size: Int
		get() = storage.size
	override fun isEmpty(): Boolean = storage.size == 0

	override fun iterator(): Iterator<Any?> = storage.asSet().iterator()

	fun add(element: Any?): Boolean = storage.add(element)
	fun clear() {
		storage.clear()
	}
	fun remove(element: Any?): Boolean = storage.remove(element)

	fun removeAll(elements: Collection<Any?>): Boolean = storage.removeAll(elements)
	fun retainAll(elements: Collection<Any?>): Boolean = storage.retainAll(elements)
	override fun contains(element: Any?): Boolean = storage.contains(element)

	/**
	 * Empty input yields true.
	 */
	override fun containsAll(elements: Collection<Any?>): Boolean = elements.all {
		storage.contains(it)
	}
}
