/*
 * A no-argument function that returns null for kind 0 and true for any other kind; the companion
 * holds one shared instance of each.
 */
package unnamed

class NullOrTrueLambda(private val kind: Byte) : Function0<Any?> {
    companion object {
        val `TRUE_RESULT`: NullOrTrueLambda = NullOrTrueLambda(1)
        val NULL_RESULT: NullOrTrueLambda = NullOrTrueLambda(0)
    }

    override fun invoke(): Any? {
        when (kind.toInt()) {
            0 -> return null
            else -> return true
        }
    }
}
