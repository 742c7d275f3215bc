package unnamed

// Not of the first commit: the Co API client of the file relay (dyla-api), written from its callers
// (MediaUploadCache, RelayChunkLoader, uploadChunk, fetchConfig, the relay session).

import kotlinx.serialization.json.Json
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

/**
 * The Co API at https://api.example/public/api/co (the system property dyla.co.url points it
 * elsewhere), reached through [http].
 */
class ApiClient(val http: OkHttpClient) {
    val httpClient: OkHttpClient get() = http
    val json: Json get() = Companion.json
    val mediaType: MediaType = "application/octet-stream".toMediaType()

    fun endpoint(path: String): String =
        (System.getProperty("dyla.co.url") ?: "https://api.example/public/api/co").trimEnd('/') + "/" + path

    fun urlFor(path: String): String = endpoint(path)
    fun buildUrl(path: String): String = endpoint(path)

    companion object {
        val json: Json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    }
}
