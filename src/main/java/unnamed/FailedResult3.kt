/*
 * Value type for a failure that carries a message and a byte count, with equality and hashing over
 * both fields.
 */
package unnamed

import unnamed.BuilderStrings as HashUtils

class FailedResult3(val bytes: Long, val message: String) : ModelList {

    override fun equals(other: Any?): Boolean {
        return if (this !== other) {
            if (other is FailedResult3) {
                message == other.message && bytes == other.bytes
            } else {
                false
            }
        } else true
    }

    override fun hashCode(): Int {
        val l = bytes
        // The hash is the message hash times 31 plus the bytes hash; for example, a message hash
        // of 2 with bytes 5 gives 2*31+5 = 67.
        val i = message.hashCode() * 31
        return l.hashCode() + i
    }

    override fun toString(): String {
        return HashUtils.builderOf(bytes, "Failed(message=", message, ", bytes=").append(")").toString()
    }
}
