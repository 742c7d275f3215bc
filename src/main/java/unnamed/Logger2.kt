package unnamed

import android.util.Log
import java.io.IOException

/** The app's logging and throw helpers (shared; members as their callers use them). */
object Logger2 {
    private const val TAG = "Dyla"

    @JvmStatic fun error(message: String) { Log.e(TAG, message) }
    @JvmStatic fun warn(message: String) { Log.w(TAG, message) }
    @JvmStatic fun v(message: String) { Log.v(TAG, message) }
    /** Logs only: its callers go on (e.g. return null) after it. */
    @JvmStatic fun fail(message: String) { Log.e(TAG, message) }
    @JvmStatic fun illegalArgument(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic fun throwNoSuchElement(): Nothing = throw NoSuchElementException()
    @JvmStatic fun noSuchElement(): Nothing = throw NoSuchElementException()

    /** An input/output failure with a message. */
    @JvmStatic
    fun log(message: String): Nothing = throw IOException(message)
}
