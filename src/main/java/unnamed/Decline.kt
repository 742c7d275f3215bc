package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Stateless singleton: every Decline equals every other, so hashCode is constant.
 */
@Serializable
@SerialName("decline")
object Decline : DefaultsHolder {
    override fun equals(other: Any?): Boolean = this === other || other is Decline

    override fun hashCode(): Int = -999892856

    override fun toString(): String = "Decline"
}
