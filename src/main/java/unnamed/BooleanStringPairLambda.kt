/*
 * Pairs a flag with optional text; invoke returns the pair from a new instance built from its
 * arguments.
 */
package unnamed

// --- Lambda classes ---

class BooleanStringPairLambda(
    var flag: Boolean,
    var text: String?,
) {
    operator fun invoke(flag: Boolean, text: String): Pair<Boolean, String?> =
        BooleanStringPairLambda(flag, text).invokeSuspend()

    fun invokeSuspend(): Pair<Boolean, String?> = flag to text
}
