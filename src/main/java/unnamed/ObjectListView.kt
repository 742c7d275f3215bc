package unnamed

/** The List view ObjectArrayList.asList hands out: reads go to the list's backing array. */
class ObjectListView(private val list: ObjectArrayList) : AbstractList<Any?>() {
    override val size: Int
        get() = list.size

    override fun get(index: Int): Any? {
        if (index !in 0 until list.size) throw IndexOutOfBoundsException("index $index, size ${list.size}")
        return list.elements[index]
    }
}
