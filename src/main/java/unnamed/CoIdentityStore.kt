package unnamed

import computer.iroh.SecretKey
import java.io.File
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** This install's Co identity: the node's secret key (base64 in [id]) and the display name. */
@Serializable
data class Identity(val id: String, val name: String)

class StoreConfig {
    var keyAlias: String = "identity"
}

/** Who we are to a friend at pairing: our endpoint id and our name. */
data class PairIdentity(val fingerprint: String, val installationTag: String)

/** Pairing reads the identity through this. */
typealias IdentityStore = () -> PairIdentity

/** Keeps the identity in <dir>/<keyAlias>.json. */
class CoIdentityStore(val dir: File, config: StoreConfig) {
    private val file = File(dir, config.keyAlias + ".json")
    private val json = Json { ignoreUnknownKeys = true }

    @Synchronized
    fun identity(): Identity? = runCatching { json.decodeFromString(Identity.serializer(), file.readText()) }.getOrNull()

    @Synchronized
    fun createIdentity() {
        if (identity() == null) saveIdentity(Identity(Crypto.encodeBase64(Crypto.randomBytes(32)), ""))
    }

    @Synchronized
    fun saveIdentity(identity: Identity) {
        dir.mkdirs()
        val tmp = File(file.path + ".tmp")
        tmp.writeText(json.encodeToString(Identity.serializer(), identity))
        tmp.renameTo(file)
    }

    fun displayName(): String = identity()?.name ?: ""

    /** The node's secret key, made on first use. */
    @Synchronized
    fun secretKey(): ByteArray {
        createIdentity()
        return Crypto.decodeBase64(identity()!!.id)!!
    }

    fun endpointId(): String = SecretKey.fromBytes(secretKey()).public().toString()
}
