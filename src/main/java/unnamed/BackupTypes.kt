package unnamed

import android.app.PendingIntent
import java.io.File
import java.io.IOException
import kotlinx.serialization.Serializable
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.BufferedSink

/** One piece of app data that goes into a backup, in its own folder of the archive. */
interface BackupPart {
    val name: String
    val order: Int get() = 0
    suspend fun write(dir: File)
    /** Restores from [dir]; returns what was restored for the summary, or null. */
    suspend fun restore(dir: File): String?
}

interface BackupStatus {
    object Idle : BackupStatus
    data class Failed(val message: String) : BackupStatus
    data class Success(val message: String) : BackupStatus
}

enum class BackupFrequency(val days: Long, val label: String) {
    Off(0, "Off"),
    Daily(1, "Daily"),
    Weekly(7, "Weekly"),
}

data class BackupInfo(val createdAt: Long, val sizeBytes: Long?, val remoteId: String, val device: String?)

data class BackupUiState(
    val connected: Boolean,
    val account: String?,
    val frequency: BackupFrequency,
    val wifiOnly: Boolean,
    val lastAt: Long?,
    val lastBytes: Long?,
    val status: BackupStatus,
    val current: BackupInfo?,
)

/** manifest.json at the top of a backup archive. */
@Serializable
data class BackupManifest(
    val app: String = "Dyla",
    val version: Int = 1,
    val createdAt: Long,
    val device: String,
    val parts: List<String>,
)

/** A file in Drive, as the files endpoints answer it. */
@Serializable
data class DriveFile(
    val id: String = "",
    val name: String = "",
    val size: Long? = null,
    val modifiedTime: String? = null,
    val appProperties: Map<String, String> = emptyMap(),
    val parents: List<String>? = null,
)

@Serializable
data class FileList(val files: List<DriveFile> = emptyList())

@Serializable
data class AboutUser(val emailAddress: String? = null, val displayName: String? = null)

@Serializable
data class AboutResponse(val user: AboutUser? = null)

/** What [GoogleDriveAuth.signIn] answers. */
interface AuthResult

/** The user still has to agree to Drive access through [intent]. */
data class ConsentIntent(val intent: PendingIntent) : AuthResult

/** Drive refused the token, or sign-in gave none. */
class TokenUnavailableException(message: String) : IOException(message)

/** Failures of reading a backup archive, reported to the user by their message. */
internal object BackupErrors {
    fun log(message: String): Nothing = throw IOException(message)
}

/** A zip file as an upload body that reports the bytes sent so far. */
class ProgressBody(private val file: File, private val onUploaded: (Long) -> Unit) : RequestBody() {
    override fun contentType(): MediaType = "application/zip".toMediaType()

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        file.inputStream().use { input ->
            val buffer = ByteArray(65536)
            var sent = 0L
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                sink.write(buffer, 0, n)
                sent += n
                onUploaded(sent)
            }
        }
    }
}
