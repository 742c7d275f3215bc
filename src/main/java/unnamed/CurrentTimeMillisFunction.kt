/*
 * Wraps System.currentTimeMillis as a zero-argument function reference and returns the current
 * time in milliseconds on each invoke.
 */
package unnamed

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

class CurrentTimeMillisFunction(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags),
    Function0<Any?> {
    override fun invoke(): Long = System.currentTimeMillis()

    companion object {
        // JvmField exposes the shared instance as a static field, so Java reads it without a
        // getter.
        @JvmField
        val CURRENT_TIME_MILLIS = CurrentTimeMillisFunction(
            0,
            java.lang.System::class.java,
            "currentTimeMillis",
            "currentTimeMillis()J",
            0
        )
    }
}
