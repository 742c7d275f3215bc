package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.Request

/** Where the update flow stands; [UpdateState.status] holds one of these. */
sealed interface AvailabilityState

object UpdateIdle : AvailabilityState

object UpdateChecking : AvailabilityState

data class UpdateLatest(val checkedAt: Long) : AvailabilityState

data class UpdateAvailable(val release: Release) : AvailabilityState

data class UpdateDownloading(val release: Release, val progress: Float) : AvailabilityState

data class UpdateReady(val release: Release) : AvailabilityState

data class UpdateFailed(val message: String, val release: Release?) : AvailabilityState

/** The temp file of a release in the updates directory. */
fun Release.tempApkName(): String = UpdateFiles.tempApkName(this)

/** File names, digests and failures of the update download. */
internal object UpdateFiles {
    fun tempApkName(release: Release): String = "dyla-" + release.versionCode + ".apk"

    /** Lowercase hex SHA-256 of a file, read in 256 KiB chunks. */
    fun computeSha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(262144)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    fun v(message: String): Nothing = throw IOException(message)

    fun fail(message: String): Nothing = throw IOException(message)
}

/** Counts the app's started activities into [ChannelGate.activeActivities]. */
internal class ActivityCallbacks(private val gate: ChannelGate) : Application.ActivityLifecycleCallbacks {
    override fun onActivityStarted(activity: Activity) { gate.activeActivities++ }
    override fun onActivityStopped(activity: Activity) { gate.activeActivities = maxOf(0, gate.activeActivities - 1) }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

/** The update server's answer: the latest release, if any. */
@Serializable
data class UpdateResponse(val release: Release? = null)

/** The update server's address; the system property dyla.update.url points it elsewhere. */
internal fun updateCheckUrl(): String =
    System.getProperty("dyla.update.url") ?: "https://updates.example/public/api/app/latest"

/**
 * The release the update server offers, or null. Like ModelDownloader.checkForUpdate in
 * CoroutineTasks.kt, whose file does not compile yet.
 */
internal fun ModelDownloader.fetchLatest(): Release? {
    val request = Request.Builder().url(updateCheckUrl()).header("Accept", "application/json").build()
    return client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("Update check answered ${response.code}")
        // Only releases with a sane size, a valid digest and an allowed URL are offered.
        Json { ignoreUnknownKeys = true }.decodeFromString(UpdateResponse.serializer(), response.body!!.string()).release
            ?.takeIf { it.versionCode > 0L }
            ?.takeIf { it.size in 1L..629_145_600L }
            ?.takeIf { ModelDownloader.HEX_SHA256_PATTERN.matches(it.sha256) }
            ?.takeIf { it.url.startsWith("https://") || ModelDownloader.LOCAL_URL_PATTERN.containsMatchIn(it.url) }
    }
}
