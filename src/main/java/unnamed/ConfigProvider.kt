/*
 * Post-processes a source function's result by variant. Variant 0 accepts a File only with the
 * preferences_pb extension, returning its absolute form or logging and returning null, and any
 * other variant clamps a number into 0 to 1.
 */
package unnamed

import java.io.File
import kotlin.jvm.functions.Function0

class ConfigProvider(val source: Function0<Any?>, val variant: Byte) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (variant.toInt()) {
            0 -> {
                val file = source.invoke() as File
                if (file.extension == "preferences_pb") {
                    file.absoluteFile
                } else {
                    Logger2.error("File extension for file: " + file + " does not match required extension for Preferences file: preferences_pb")
                    null
                }
            }
            else -> {
                val fraction = (source.invoke() as Number).toFloat()
                // For example, 1.7 becomes 1.0 and -0.2 becomes 0.0, while NaN fails both
                // comparisons and passes through unchanged.
                val clamped = if (fraction < 0.0f) {
                    0.0f
                } else {
                    fraction
                }
                if (clamped > 1.0f) {
                    1.0f
                } else {
                    clamped
                }
            }
        }
    }
}
