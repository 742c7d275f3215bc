/*
 * Pairs a code string with an expiry time. Instances are equal only when both the code and the
 * expiry match, and the hash combines the same two fields.
 */
package unnamed

class TimedCode(
    val expiresAt: Long,
    val code: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimedCode) return false
        if (code != other.code) return false
        return expiresAt == other.expiresAt
    }

    override fun hashCode(): Int = code.hashCode() * 31 + expiresAt.hashCode()

    override fun toString(): String = "Code(code=$code, expiresAt=$expiresAt)"
}
