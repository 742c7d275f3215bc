package unnamed

import androidx.work.Data

/** WorkManager input/progress data, value first: put(value, key). */
class InputDataBuilder(kind: Byte) {
    private val builder = Data.Builder()

    fun put(value: Any?, key: String): InputDataBuilder = apply { builder.put(key, value) }

    fun build(): Data = builder.build()
}
