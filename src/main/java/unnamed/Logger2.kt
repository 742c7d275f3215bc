package unnamed

import java.io.IOException

/** Throw helpers: an input/output failure with a message. */
object Logger2 {
    @JvmStatic
    fun log(message: String): Nothing = throw IOException(message)
}
