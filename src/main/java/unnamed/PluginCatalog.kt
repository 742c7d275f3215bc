package unnamed

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
public data class PluginCatalog(
    val comingSoon: Boolean = false,  val apiLevel: Int = 1,
    val plugins: List<PackageEntry> = emptyList(),
    val revoked: List<Revocation> = emptyList(),
) {
    /** A revocation entry for the installed plugin [id] at [version], if any. */
    fun findPlugin(version: Int, id: String): Revocation? = revoked.firstOrNull {
        // An empty versions list revokes every version of that id.
        it.id == id && (it.versions.isEmpty() || version in it.versions)
    }

    public companion object {
        const val apiUrl = "https://catalog.example/public/api/plugins"
        /**
         * Keys the class doesn't declare are skipped rather than failing the decode.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}
