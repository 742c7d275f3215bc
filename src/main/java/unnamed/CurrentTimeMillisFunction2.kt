/*
 * A singleton function reference that returns System.currentTimeMillis, boxed, on each invocation.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

object CurrentTimeMillisFunction2 : FunctionReferenceImpl(0,
  java.lang.System::class.java, "currentTimeMillis", "currentTimeMillis()J", 0), () -> Any? {

  override fun invoke(): Any {
    return System.currentTimeMillis()
  }
}
