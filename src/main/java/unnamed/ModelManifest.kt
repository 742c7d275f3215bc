/*
 * Model packs parsed from JSON, ignoring unknown keys. findPack throws IllegalStateException for a
 * missing name.
 */
package unnamed

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class ModelManifest(
    val version: Int,
    val baseUrl: String,
    val packs: Map<String, Pack>,
) {
    companion object {
        internal val json = Json { ignoreUnknownKeys = true }
    }

    fun findPack(name: String): Pack =
        packs[name] ?: error("Unknown model pack $name")
}
