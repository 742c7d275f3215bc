/*
 * Serializable record of version, id, name, pair secret and timestamp, compared and hashed by
 * value over all five fields.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * version and timestamp are written under the keys v and at, and version defaults to 1 when it is
 * absent on decode.
 */
@Serializable
class Offer(
    @SerialName("v")
    val version: Int = 1,
    val id: String,
    val name: String,
    val pairSecret: String,
    @SerialName("at")
    val timestamp: Long,
) {

    /**
     * Takes the timestamp first and always sets version to 1.
     */
    constructor(
        timestamp: Long,
        id: String,
        name: String,
        pairSecret: String,
    ) : this(1, id, name, pairSecret, timestamp)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Offer) return false

        if (version != other.version) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (pairSecret != other.pairSecret) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    /**
     * Folds in every field that equals compares, with multiplier 31, so equal offers hash alike.
     */
    override fun hashCode(): Int {
        var result = version
        result = 31 * result + id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + pairSecret.hashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "Offer(v=$version, id=$id, name=$name, pairSecret=$pairSecret, at=$timestamp)"
    }
}
