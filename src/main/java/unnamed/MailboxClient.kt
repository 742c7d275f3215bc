package unnamed

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/** What a mailbox holds: a sealed offer and answer, knocks, and queued items. */
@Serializable
@SerialName("com.garmetix.core.co.pairing.MailboxApi.Contents")
data class MailboxContents(
    val offer: String? = null,
    val answer: String? = null,
    val knocks: List<KnockItem> = emptyList(),
    val items: List<BlobItem> = emptyList(),
)

@Serializable
data class KnockItem(val blob: String, val seenAtMs: Long)

@Serializable
data class CreateRequest(val blob: String, val ttl: Int)

@Serializable
data class MailboxList(val mailboxes: List<String>)

@Serializable
data class MailboxMap(val mailboxes: Map<String, MailboxContents> = emptyMap())

@Serializable
data class AckRequest(val seq: Long)

/**
 * The Co mailbox API over HTTP. Its address is https://api.example/public/api/co unless the
 * system property dyla.co.url points it elsewhere.
 */
class MailboxClient(private val http: OkHttpClient) {
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val baseUrl: String get() = (System.getProperty("dyla.co.url") ?: "https://api.example/public/api/co").trimEnd('/')

    suspend fun <T> request(method: String, path: String, body: String?, handle: (Response) -> T): T =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseUrl/$path")
                .method(method, body?.toRequestBody("application/json".toMediaType()))
                .header("Accept", "application/json")
                .build()
            http.newCall(request).execute().use(handle)
        }

    /** Null when the mailbox does not exist (or has expired). */
    suspend fun fetchMailbox(id: String): MailboxContents? = request("GET", "mailbox/$id", null) {
        when {
            it.code == 404 -> null
            it.isSuccessful -> json.decodeFromString(MailboxContents.serializer(), it.body!!.string())
            else -> throw IOException("Co. mailbox GET $id answered ${it.code}")
        }
    }

    /** Fetches many mailboxes in one request; missing ones are left out. */
    suspend fun postMailboxes(ids: List<String>): Map<String, MailboxContents> {
        if (ids.isEmpty()) return emptyMap()
        return request("POST", "mailboxes", json.encodeToString(MailboxList.serializer(), MailboxList(ids))) {
            if (!it.isSuccessful) throw IOException("Co. mailboxes answered ${it.code}")
            json.decodeFromString(MailboxMap.serializer(), it.body!!.string()).mailboxes
        }
    }

    suspend fun fetch(ids: List<String>): Map<String, MailboxContents> = postMailboxes(ids)

    suspend fun postMailbox(id: String, blob: String, timeoutSec: Int) {
        request("POST", "mailbox/$id", json.encodeToString(Blob.serializer(), Blob(blob, timeoutSec))) {
            if (!it.isSuccessful) throw IOException("Co. mailbox post answered ${it.code}")
        }
    }

    suspend fun ackMailbox(id: String, seq: Long) {
        request("POST", "mailbox/$id/ack", json.encodeToString(AckRequest.serializer(), AckRequest(seq))) {
            if (!it.isSuccessful) throw IOException("Co. mailbox ack answered ${it.code}")
        }
    }

    suspend fun deleteMailbox(id: String) {
        request("DELETE", "mailbox/$id", null) { it.isSuccessful }
    }
}
