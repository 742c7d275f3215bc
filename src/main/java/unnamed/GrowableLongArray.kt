package unnamed

/** A list of longs that grows as values are appended; data holds size values, then spare room. */
class GrowableLongArray(initialCapacity: Int = 16) {
    var data: LongArray = LongArray(initialCapacity)
    var size: Int = 0

    fun append(value: Long) {
        if (size == data.size) {
            data = data.copyOf(maxOf(size + 1, data.size * 3 / 2))
        }
        data[size] = value
        size++
    }
}

/** Thrown for a position outside a GrowableLongArray's values. */
fun throwWithMessage(message: String): Nothing = throw IndexOutOfBoundsException(message)
