package unnamed

import android.util.Log

/** Checks and log lines shared by the decompiled code. */
object Logger2 {
    @JvmStatic
    fun illegalArgument(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun v(message: String) {
        Log.v("Dyla", message)
    }
}
