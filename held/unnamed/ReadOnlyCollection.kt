package unnamed

/**
 * Mutators are plain methods rather than overrides, since Collection declares none.
 */
class ReadOnlyCollection : Collection<Any?> {
	private val storage = jt3<Any?>(6)

	override val size: Int
		get() = storage.g
	override fun isEmpty(): Boolean = storage.g == 0

	override fun iterator(): Iterator<Any?> = mt3(storage).iterator()

	fun add(element: Any?): Boolean = storage.b(element)
	fun clear() {
		storage.c()
	}
	fun remove(element: Any?): Boolean = storage.g(element)

	fun removeAll(elements: Collection<Any?>): Boolean = storage.g(elements)
	fun retainAll(elements: Collection<Any?>): Boolean = storage.i(elements)
	override fun contains(element: Any?): Boolean = storage.a(element)

	/**
	 * Returns true for an empty elements collection.
	 */
	override fun containsAll(elements: Collection<Any?>): Boolean = elements.all {
		storage.a(it)
	}
}
