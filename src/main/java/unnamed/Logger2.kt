package unnamed

import android.util.Log

/** The app's logging helper (shared; members as its callers use them). */
object Logger2 {
    private const val TAG = "Dyla"

    @JvmStatic fun error(message: String) { Log.e(TAG, message) }
    @JvmStatic fun fail(message: String) { Log.e(TAG, message) }
}
