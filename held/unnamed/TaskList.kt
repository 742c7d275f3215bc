/*
 * Stores tasks and executes each one in order with a new runner.
 */
package unnamed

// --- TaskList.kt ---
class TaskList {
    val items = ObjectArrayList(arrayOfNulls<Task2>(16))

    suspend fun runAll(rect: RectWrapper) {
        // The backing array may be longer than size, and only the first size slots hold tasks.
        val arr = items.elements
        val size = items.size
        for (i in 0 until size) {
            Animations.execute(arr[i] as Task2, TaskRunner2(4, rect))
        }
    }
}
