/*
 * Calls the Google Drive v3 REST API through the given OkHttp client. Every request fetches a
 * fresh bearer token from the tokens lambda and runs its blocking execute on the IO dispatcher.
 * Each response goes through reportHttpError before its JSON is decoded with jsonCodec. An upload
 * takes two requests in order: the first opens a resumable session and yields its address, and the
 * second sends the file bytes there.
 */
package unnamed

import java.io.File
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Google Drive v3 client that keeps backups in the app-data folder
 * (`appDataFolder`).
 */
class DriveClient(val auth: OkHttpClient, val tokens: suspend () -> String) {

    /** Drive's address; the system property dyla.drive.url points it elsewhere. */
    val baseUrl = System.getProperty("dyla.drive.url") ?: "https://www.googleapis.com"
    /**
     * upload declares a local named baseUrl, so the request builders use this copy to reach the
     * configured address.
     */
    private val base = baseUrl
    /**
     * Drive responses carry more fields than the data classes declare, and ignoreUnknownKeys keeps
     * those extra fields from failing decoding.
     */
    val jsonCodec = Json { ignoreUnknownKeys = true }
    private val json = "application/json; charset=UTF-8".toMediaType()

    /** The signed-in account's email, or null when the request fails. */
    suspend fun accountEmail(): String? = runCatching {
        val req = Request.Builder()
            .url("$base/drive/v3/about?fields=user(emailAddress,displayName)")
            .header("Authorization", "Bearer " + tokens())
            .get().build()
        withContext(Dispatchers.IO) {
            auth.newCall(req).execute().use {
                it.reportHttpError()
                jsonCodec.decodeFromString(AboutResponse.serializer(), it.body!!.string()).user?.emailAddress
            }
        } as String
    }.getOrNull()

    /** Existing backups in the app folder, newest first. */
    suspend fun listBackups(): List<DriveFile> {
        // Single quotes are escaped as Drive query syntax requires, so the query reads: name =
        // 'dyla-backup.zip' and trashed = false.
        val q = "name = '${"dyla-backup.zip".replace("'", "\\'")}' and trashed = false"
        // spaces=appDataFolder limits the search to the app folder, orderBy gives newest first,
        // and pageSize=10 asks for at most ten results; no further page is requested.
        val url = "$base/drive/v3/files" +
            "?spaces=appDataFolder&orderBy=modifiedTime%20desc&pageSize=10" +
            "&fields=files(id,name,size,modifiedTime,appProperties)" +
            "&q=${URLEncoder.encode(q, "UTF-8")}"
        val req = Request.Builder().url(url).header("Authorization", "Bearer " + tokens()).get().build()
        return withContext(Dispatchers.IO) {
            auth.newCall(req).execute().use {
                it.reportHttpError()
                jsonCodec.decodeFromString(FileList.serializer(), it.body!!.string()).files
            }
        }
    }

    /**
     * Upload (create when [replacing] is null, update otherwise) via a
     * resumable session: initiate → read the `Location` header → PUT the bytes.
     */
    suspend fun upload(
        name: String,
        file: File,
        replacing: String?,
        metadata: Map<String, String>,
        onUploaded: (Long) -> Unit,
    ): DriveFile {
        // The size is announced ahead of the bytes in X-Upload-Content-Length.
        val total = file.length()
        // A new file is created on the collection path; an existing one is addressed by its id,
        // which is put into the path unescaped.
        val baseUrl = if (replacing == null) {
            "$base/upload/drive/v3/files?uploadType=resumable&fields=id,name,size,modifiedTime,appProperties"
        } else {
            "$base/upload/drive/v3/files/$replacing" +
                "?uploadType=resumable&fields=id,name,size,modifiedTime,appProperties"
        }
        val initUrl = baseUrl
        // The parent folder is set only on creation, and an update leaves the file where it is;
        // metadata becomes the file's appProperties either way.
        val initBody = jsonCodec.encodeToString(
            DriveFile.serializer(),
            DriveFile(
                name = name,
                parents = if (replacing == null) listOf("appDataFolder") else null,
                appProperties = metadata,
            ),
        )
        val req = Request.Builder().url(initUrl)
            .method(if (replacing == null) "POST" else "PATCH", initBody.toRequestBody(json))
            .header("X-Upload-Content-Type", "application/zip")
            .header("X-Upload-Content-Length", total.toString())
            .header("Authorization", "Bearer " + tokens())
            .build()
        val sessionUrl = withContext(Dispatchers.IO) {
            auth.newCall(req).execute().use { resp ->
                resp.reportHttpError()
                // Drive returns the session address in Location; without it, the error below stops
                // the upload before any bytes are sent.
                resp.header("Location")
            }
        } ?: error("Drive gave no upload address")
        // The token is fetched again for the PUT, and ProgressBody receives onUploaded.
        val put = Request.Builder().url(sessionUrl)
            .put(ProgressBody(file, onUploaded))
            .header("Authorization", "Bearer " + tokens())
            .build()
        return withContext(Dispatchers.IO) {
            auth.newCall(put).execute().use { resp ->
                resp.reportHttpError()
                // The reply holds only the fields named in the session URL.
                jsonCodec.decodeFromString(DriveFile.serializer(), resp.body!!.string())
            }
        }
    }

    /**
     * Gives other code in the module the same error mapping as this client's own calls.
     */
    internal fun reportResponseError(response: Response) = response.reportHttpError()

    /**
     * Does nothing for a successful response. Otherwise throws: a 401 as
     * [TokenUnavailableException]; a full Drive, a rate limit or any other
     * status with a readable message.
     */
    private fun Response.reportHttpError() {
        if (isSuccessful) return
        val code = code
        // A body that can't be read becomes empty text, so no reason is found.
        val text = runCatching { body!!.string() }.getOrDefault("")
        // A 401 is checked before the body is parsed, so callers can tell a sign-in problem apart
        // from other errors.
        if (code == 401) throw TokenUnavailableException("Drive refused the sign-in (401)")
        // Takes the first reason value in the error JSON; for example,
        // {"reason":"storageQuotaExceeded"} throws "Your Google Drive is full".
        val reason = Regex("\"reason\"\\s*:\\s*\"([^\"]+)\"").find(text)?.groupValues?.get(1)
        when (reason) {
            "storageQuotaExceeded" -> error("Your Google Drive is full")
            "rateLimitExceeded", "userRateLimitExceeded" ->
                error("Google Drive is busy: trying again later")
        }
        // A 403 with reason forbidden gives "Google Drive answered 403 (forbidden)"; a 500 with no
        // reason gives "Google Drive answered 500".
        val detail = reason?.let { " ($it)" }.orEmpty()
        error("Google Drive answered $code$detail")
    }
}
