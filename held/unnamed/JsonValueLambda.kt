/*
 * Builds a deep-recursive reader that peeks the next token and dispatches to the owner's value,
 * object or array reader, failing on any other token.
 */
package unnamed

/** Reads one JSON element, descending into objects through the deep-recursive scope. */
class JsonValueLambda(private val owner: AccessibilityApi) {

    fun create(): DeepRecursiveFunction<Unit, JsonNode> = DeepRecursiveFunction {
        val reader = owner.reader as JsonReader
        when (reader.peekToken()) {
            1.toByte() -> owner.readValue(true)
            0.toByte() -> owner.readValue(false)
            6.toByte() -> with(owner) { readObject() }
            8.toByte() -> owner.readArray()
            else -> reader.fail("Can't begin reading element, unexpected token")
        }
    }
}
