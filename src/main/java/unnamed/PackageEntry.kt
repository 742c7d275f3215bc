/*
 * Describes one downloadable catalog package and how kotlinx.serialization rebuilds it. The
 * serializer passes every field as nullable, plus a bitmask of the elements it read, to the
 * secondary constructor. That constructor throws MissingFieldException for absent required fields
 * and fills defaults for optional ones. Strings and lists are checked by null, but the primitive
 * fields are checked by their bit: version is bit 2 (0x4), apiLevel bit 4 (0x10) and size bit 13
 * (0x2000), so a decoded value of 0x2014 satisfies all three.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** One package the catalog offers: what it is, and where its signed file is with its size and sha256. */
@Serializable(with = PluginCatalogEntrySerializer::class)
data class PackageEntry(
    val id: String,
    val name: String,
    val version: Int,
    val versionName: String,
    val apiLevel: Int,
    val summary: String = "",
    val publisher: String = "",
    val category: String = "",
    val capabilities: List<String> = emptyList(),
    val network: List<String> = emptyList(),
    val mediaSources: List<String> = emptyList(),
    val url: String,
    val sha256: String,
    val size: Long,
) {
    /** Built by the serializer: bit i of [decoded] says element i was read. */
    @OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
    constructor(
        decoded: Int, id: String?, name: String?, version: Int, versionName: String?, apiLevel: Int,
        summary: String?, publisher: String?, category: String?, capabilities: List<String>?,
        network: List<String>?, mediaSources: List<String>?, url: String?, sha256: String?, size: Long,
    ) : this(
        id ?: throw MissingFieldException("id", "PackageEntry"),
        name ?: throw MissingFieldException("name", "PackageEntry"),
        if (decoded and 0x4 != 0) version else throw MissingFieldException("version", "PackageEntry"),
        versionName ?: throw MissingFieldException("versionName", "PackageEntry"),
        if (decoded and 0x10 != 0) apiLevel else throw MissingFieldException("apiLevel", "PackageEntry"),
        summary ?: "", publisher ?: "", category ?: "",
        capabilities ?: emptyList(), network ?: emptyList(), mediaSources ?: emptyList(),
        url ?: throw MissingFieldException("url", "PackageEntry"),
        sha256 ?: throw MissingFieldException("sha256", "PackageEntry"),
        if (decoded and 0x2000 != 0) size else throw MissingFieldException("size", "PackageEntry"),
    )

    /**
     * Indexes follow the constructor parameter order from id at 0 to size at 13, so 8, 9 and 10
     * are capabilities, network and mediaSources. Each lazy builds its serializer on first access.
     */
    companion object {
        /** Element serializers by index; 8 to 10 are the string lists. */
        val lazySerializers: Array<Lazy<KSerializer<*>>> = Array(14) { index ->
            lazy { if (index in 8..10) ListSerializer(String.serializer()) else String.serializer() }
        }
    }
}
