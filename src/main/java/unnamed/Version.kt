/*
 * Pairs a numeric code with a name, and as a data class its instances compare by both fields.
 */
package unnamed

data class Version(
    val code: Long,
    val name: String
)
