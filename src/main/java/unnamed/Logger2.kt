package unnamed

import android.util.Log

/** Log and fail helpers shared by the app's files. */
object Logger2 {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic
    fun warn(message: String) {
        Log.w("Dyla", message)
    }

    @JvmStatic
    fun error(message: String) {
        Log.e("Dyla", message)
    }
}
