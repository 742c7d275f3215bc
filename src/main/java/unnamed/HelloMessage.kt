/*
 * Serializable greeting whose public constructor takes only a name and sets version to 1 and app
 * to "1".
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class HelloMessage private constructor(
    val version: Int,
    val name: String,
    val app: String
) : DefaultsHolder {

    constructor(name: String) : this(1, name, "1")

    override fun toString(): String {
        return "Hello(version=$version, name=$name, app=$app)"
    }
}
