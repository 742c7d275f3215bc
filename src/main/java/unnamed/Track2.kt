/*
 * Holds one track's base URL, language and generated flag, printed readably.
 */
package unnamed

data class Track2(
    val baseUrl: String,
    val language: String,
    val generated: Boolean,
) {
    override fun toString(): String =
        "Track(baseUrl=$baseUrl, language=$language, generated=$generated)"
}
