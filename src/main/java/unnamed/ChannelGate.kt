/*
 * Runs this app's self-update cycle: it asks the release channel through ModelDownloader for the
 * latest build, downloads it into filesDir/updates, checks package name, version and signing key,
 * and commits it through a PackageInstaller session. Every step is published as an UpdateState on
 * a StateFlow, and setStatus rebuilds the whole state each time. A Mutex keeps checkForUpdate and
 * download from overlapping. The "ready" preference, together with a complete temp file, lets a
 * ReadyState come back after process death. autoUpdate chains a check, a download gated by
 * preferences and network type, and either a quiet install or a notification.
 */
package unnamed

import android.Manifest
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import android.content.pm.PackageInstaller
import com.garmetix.core.update.UpdateInstallReceiver
import unnamed.Release as LatestJson
import unnamed.UpdateIdle as IdleState
import unnamed.UpdateChecking as StatusChecking
import unnamed.UpdateLatest as UpToDateState
import unnamed.UpdateAvailable as UniqueUpdateState
import unnamed.UpdateDownloading as DownloadingState
import unnamed.UpdateReady as ReadyState
import unnamed.UpdateFailed as ErrorState

class ChannelGate(val context: Context) {

    /**
     * Holds checked_at, ready, auto_download, wifi_only, auto_install, notified_available and
     * notified_ready; buildState reads the three toggles again on every emission.
     */
    val prefs = context.getSharedPreferences("dyla_updates", Context.MODE_PRIVATE)

    /**
     * Connections time out after 20 s and reads after 60 s; the downloader's warnings go to the
     * log under TAG.
     */
    private val downloader = ModelDownloader(
        OkHttpClient.Builder().apply {
            connectTimeout(20L, TimeUnit.SECONDS)
            readTimeout(60L, TimeUnit.SECONDS)
        }.build(),
        { msg, e -> Log.w(TAG, msg, e) },
    )
    /**
     * Temp APKs are named by tempApkName(); a file counts as complete only when its length equals
     * the release's size.
     */
    val updatesDir = File(context.filesDir, "updates")

    /**
     * SupervisorJob keeps one failed launched check, download or install from cancelling the
     * scope, so later launches still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()

    /** Kept by [ActivityCallbacks]; a quiet install only runs while it is zero. */
    @Volatile
    var activeActivities = 0

    /**
     * Read once at construction; every "newer" comparison uses this longVersionCode, and a missing
     * versionName shows as "?".
     */
    val installed: Version = run {
        @Suppress("DEPRECATION")
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        Version(info.longVersionCode, info.versionName ?: "?")
    }

    /**
     * buildState reads prefs, installed and context, so those properties must stay declared above
     * this one.
     */
    internal val _state = MutableStateFlow(buildState(IdleState))
    val state = _state.asStateFlow()

    private val status: AvailabilityState get() = _state.value.status

    init {
        (context.applicationContext as? Application)
            ?.registerActivityLifecycleCallbacks(ActivityCallbacks(this))
        // A ready state survives process death only while its temp file does.
        prefs.getString("ready", null)
            ?.let { runCatching { json.decodeFromString(LatestJson.serializer(), it) }.getOrNull() }
            ?.takeIf { it.versionCode > installed.code }
            ?.takeIf { File(updatesDir, it.tempApkName()).length() == it.size }
            ?.let { setStatus(ReadyState(it)) }
    }

    /** The version the channel offers, or null if this install is current. */
    suspend fun checkForUpdate(manual: Boolean): LatestJson? = mutex.withLock {
        // A download or install in flight is left alone.
        status
            .let { (it as? DownloadingState)?.release ?: (it as? InstallingState)?.state }
            ?.let { return@withLock it }

        // Kept so a failed automatic check can put the earlier state back instead of leaving
        // Checking showing.
        val previous = status
        setStatus(StatusChecking)
        val latest = try {
            withContext(Dispatchers.IO) { downloader.fetchLatest() }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine really stops and the cancel isn't reported
            // as a failed check.
            if (e is CancellationException) throw e
            Log.w(TAG, "update check failed", e)
            setStatus(if (manual)
                ErrorState("Couldn't check for updates. Check the network and try again.", null)
            else previous)
            return@withLock null
        }
        val now = System.currentTimeMillis()
        // Written only after a successful fetch, so a failed check is retried on the next
        // scheduleCheck.
        prefs.edit().putLong("checked_at", now).apply()
        // An offer needs the same package, a higher versionCode and a minSdk the device meets. For
        // example, with 41 installed, a release with code 42 and minSdk 34 on API 33 becomes null
        // and shows as up to date.
        val offered = latest
            ?.takeIf { it.packageName == context.packageName }
            ?.takeIf { it.versionCode > installed.code }
            ?.takeIf { it.minSdk <= Build.VERSION.SDK_INT }
        when {
            offered == null -> setStatus(UpToDateState(now))
            // Already downloaded: the ready state stays.
            previous is ReadyState && previous.release.versionCode == offered.versionCode -> setStatus(previous)
            // A complete file from an earlier run is marked ready and persisted without
            // downloading again.
            File(updatesDir, offered.tempApkName()).length() == offered.size -> {
                prefs.edit().putString("ready", json.encodeToString(LatestJson.serializer(), offered)).apply()
                setStatus(ReadyState(offered))
            }
            else -> setStatus(UniqueUpdateState(offered))
        }
        // Returned even when the state is Ready, so autoUpdate can go straight on to installing or
        // notifying.
        offered
    }

    /** A check asked for from the update card. */
    fun checkNow() { scope.launch { checkForUpdate(manual = true) } }

    /** Starts a background check when the last one is at least 6 hours old. */
    fun scheduleCheck() {
        // Zero means no check has succeeded yet, so the first call always launches one.
        val last = prefs.getLong("checked_at", 0L)
        // 6 * 60 * 60 * 1000 is 21,600,000 ms, which fits in an Int before it is widened for the
        // comparison.
        if (System.currentTimeMillis() - last >= 6 * 60 * 60 * 1000) {
            scope.launch { autoUpdate() }
        }
    }

    /** Downloads [release], or else the release the current state offers, in the background. */
    fun downloadInBackground(release: LatestJson?) {
        // An explicit release wins; otherwise an Available state, or an Error state that still
        // carries its release (a retry), supplies the target; any other state does nothing.
        val target = release
            ?: (status as? UniqueUpdateState)?.release
            ?: (status as? ErrorState)?.release
            ?: return
        scope.launch { download(target) }
    }

    internal suspend fun autoUpdate() {
        val found = checkForUpdate(manual = false) ?: return
        // Only an Available state needs a download; a Ready state from the check skips straight to
        // the install step.
        if (status is UniqueUpdateState) {
            if (!prefs.getBoolean("auto_download", true)) {
                // Notify once per version.
                if (prefs.getLong("notified_available", 0L) != found.versionCode) {
                    prefs.edit().putLong("notified_available", found.versionCode).apply()
                    postNotification(
                        "Dyla ${found.versionName} is available",
                        found.notes.ifBlank { "Open Dyla's settings to update." },
                        null,
                    )
                }
                return
            }
            if (prefs.getBoolean("wifi_only", true)) {
                val cm = context.getSystemService(ConnectivityManager::class.java)
                // Returns when the active network is metered, and also when ConnectivityManager is
                // missing.
                if (cm?.isActiveNetworkMetered != false) return
            }
            // On failure download has already set an ErrorState, so there is nothing more to do
            // here.
            if (!download(found)) return
        }
        // A ReadyState from the check, or one just reached by downloading, is the only way on to
        // installing.
        if (status !is ReadyState) return
        // A quiet install needs the auto_install setting, API 31 for setRequireUserAction and the
        // OS permission to request installs.
        if (prefs.getBoolean("auto_install", true) && Build.VERSION.SDK_INT >= 31
            && context.packageManager.canRequestPackageInstalls()) {
            // Only when this app is its own installer.
            @Suppress("DEPRECATION")
            val installer = runCatching {
                context.packageManager.getInstallSourceInfo(context.packageName)
                    .installingPackageName
            }.getOrNull()
            // A quiet install is attempted only when the recorded installer of this app is the app
            // itself; a failed lookup gives null and falls through to the notification.
            if (installer == context.packageName) {
                val audio = context.getSystemService(AudioManager::class.java)
                // Waits until no activity is started and no audio is playing; otherwise the user
                // is only notified.
                if (activeActivities == 0 && audio?.isMusicActive != true) {
                    install(quiet = true)
                    return
                }
            }
        }
        // Once per version code, like the availability notice above.
        if (prefs.getLong("notified_ready", 0L) != found.versionCode) {
            prefs.edit().putLong("notified_ready", found.versionCode).apply()
            notifyReady(found.versionName, null)
        }
    }

    /**
     * Holding the mutex keeps a check from overwriting the Downloading progress until this
     * finishes.
     */
    suspend fun download(update: LatestJson): Boolean = mutex.withLock {
        setStatus(DownloadingState(update, 0f))
        try {
            // When the app is installed as split APKs no base file is passed; otherwise the
            // installed base APK is handed to downloadPatch.
            val base = context.applicationInfo.let { info ->
                if (info.splitSourceDirs?.isNotEmpty() == true) null else info.sourceDir?.let(::File)
            }
            val apk = withContext(Dispatchers.IO) {
                downloadPatch(updatesDir, update, base, downloader, {
                    // Each progress value reported by downloadPatch replaces the state with a new
                    // Downloading fraction.
                    setStatus(DownloadingState(update, it))
                }, installed.code)
            }
            // Throws and deletes the file on any mismatch, which lands in the catch below as an
            // ErrorState.
            verifyDownload(apk, update)
            prefs.edit().putString("ready", json.encodeToString(LatestJson.serializer(), update)).apply()
            setStatus(ReadyState(update))
            Log.i(TAG, "downloaded ${update.versionName} (${update.versionCode})")
            true
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.w(TAG, "download of ${update.versionName} failed", e)
            // The release stays in the error so downloadInBackground(null) can retry it.
            setStatus(ErrorState(e.message ?: "The download failed", update))
            false
        }
    }

    /** Hands a verified temp file to the installer. */
    fun install(quiet: Boolean): Boolean {
        // Installing is only possible from a ReadyState; any other state returns false at once.
        val ready = status as? ReadyState ?: return false
        val update = ready.release
        if (!context.packageManager.canRequestPackageInstalls()) {
            val err = ErrorState("Allow Dyla to install updates first", update)
            // A quiet attempt leaves the current state as it is instead of showing the permission
            // error.
            setStatus(if (quiet) status else err)
            return false
        }
        val apk = File(updatesDir, update.tempApkName())
        // A missing or partial file sends the state back to Available so it can be downloaded
        // again.
        if (apk.length() != update.size) {
            setStatus(UniqueUpdateState(update))
            return false
        }
        // Set before launching so checkForUpdate treats the install as in flight and leaves it
        // alone.
        setStatus(InstallingState(update))
        scope.launch { runInstall(update, apk, quiet) }
        return true
    }

    /**
     * Writes [apk] into a PackageInstaller session and commits it. The session's status comes back
     * to [UpdateInstallReceiver]; a quiet install asks for no user action where Android allows it.
     */
    private fun runInstall(update: LatestJson, apk: File, quiet: Boolean) {
        // Remembers the session id so a failure after creation can abandon the session.
        var created: Int? = null
        try {
            val installer = context.packageManager.packageInstaller
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
                setAppPackageName(update.packageName)
                setSize(apk.length())
                if (quiet && Build.VERSION.SDK_INT >= 31) {
                    setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
                }
            }
            val sessionId = installer.createSession(params).also { created = it }
            installer.openSession(sessionId).use { session ->
                session.openWrite(apk.name, 0, apk.length()).use { out ->
                    apk.inputStream().use { it.copyTo(out) }
                    // Flushes the written bytes to disk before the session is committed.
                    session.fsync(out)
                }
                // The status broadcast is addressed to this package's receiver and carries the
                // version name and the quiet flag.
                val status = Intent(context, UpdateInstallReceiver::class.java)
                    .setPackage(context.packageName)
                    .putExtra("com.garmetix.update.VERSION", update.versionName)
                    .putExtra("com.garmetix.update.QUIET", quiet)
                // FLAG_MUTABLE from API 31 lets PackageInstaller add its status extras to the
                // broadcast.
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                    (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0)
                // Using sessionId as the request code gives each session its own PendingIntent.
                session.commit(PendingIntent.getBroadcast(context, sessionId, status, flags).intentSender)
            }
        } catch (e: Exception) {
            // Abandoning is best effort; any error from it is dropped so the original failure is
            // still logged and shown.
            created?.let { runCatching { context.packageManager.packageInstaller.abandonSession(it) } }
            Log.w(TAG, "install of ${update.versionName} failed", e)
            setStatus(ErrorState(e.message ?: "The update couldn't be installed", update))
        }
    }

    /** The intent for the OS page where unknown-source installs are allowed. */
    fun installIntent() = Intent(
        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
        Uri.parse("package:${context.packageName}"),
    )

    fun postNotification(title: String, text: String, intent: Intent?) {
        // From API 33, without POST_NOTIFICATIONS nothing is posted and no error is raised.
        if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission(
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED) return
        val nm = context.getSystemService(NotificationManager::class.java)
        // Creating the channel each time is harmless, since the OS keeps the existing one under
        // the same id.
        nm?.createNotificationChannel(
            NotificationChannel(CHANNEL, "App updates", NotificationManager.IMPORTANCE_DEFAULT),
        )
        // A given intent opens as a new task; otherwise the launcher intent with the OPEN extra is
        // used. Request codes 1 and 2 keep the two PendingIntents apart.
        val pending = intent?.let {
            PendingIntent.getActivity(
                context, 1, it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        } ?: context.packageManager
            .getLaunchIntentForPackage(context.packageName)
            ?.let {
                PendingIntent.getActivity(
                    context, 2, it.putExtra("com.garmetix.update.OPEN", true),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
            }
        val note = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()
        // Both notices use the same NOTIFICATION_ID, so a ready notice replaces an availability
        // notice; any failure from notify is dropped.
        runCatching { NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, note) }
    }

    fun notifyReady(version: String, intent: Intent?) =
        postNotification("Dyla $version is ready to install",
            "Tap to install. Dyla restarts with the update.", intent)

    internal fun setStatus(s: AvailabilityState) {
        // The whole UpdateState is replaced, so preference toggles and canInstall are refreshed on
        // every status change.
        _state.value = buildState(s)
    }

    private fun buildState(s: AvailabilityState) = UpdateState(
        current = installed,
        status = s,
        autoDownload = prefs.getBoolean("auto_download", true),
        wifiOnly = prefs.getBoolean("wifi_only", true),
        autoInstall = prefs.getBoolean("auto_install", true),
        lastCheckedAt = prefs.getLong("checked_at", 0L).takeIf { it > 0 },
        canInstall = context.packageManager.canRequestPackageInstalls(),
    )

    /** Deletes the download and throws unless it is the announced, newer build of this app, signed with its key. */
    fun verifyDownload(file: File, release: LatestJson) {
        val pm = context.packageManager
        // Checks run from cheapest to the signer comparison, and each failure deletes the file
        // before throwing.
        @Suppress("DEPRECATION")
        val archive = pm.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNING_CERTIFICATES)
        if (archive == null) {
            file.delete()
            throw IllegalArgumentException("The download isn't an app Android can read")
        }
        if (archive.packageName != context.packageName) {
            file.delete()
            throw IllegalArgumentException("The download is a different app")
        }
        if (archive.longVersionCode <= installed.code) {
            file.delete()
            throw IllegalArgumentException("The download isn't newer than this Dyla")
        }
        // A build newer than the installed one still fails unless its code exactly equals the
        // announced versionCode.
        if (archive.longVersionCode != release.versionCode) {
            file.delete()
            throw IllegalArgumentException("The download isn't the version announced")
        }
        @Suppress("DEPRECATION")
        val own = signatureHashes(
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES),
            true,
        )
        val downloaded = signatureHashes(archive, false)
        // Passes when any certificate hash of the installed app appears among the download's
        // hashes.
        if (own.none { it in downloaded }) {
            file.delete()
            throw IllegalArgumentException("The download isn't signed by Dyla's key")
        }
    }

    companion object {
        /**
         * Unknown fields in the release JSON are skipped instead of failing decoding.
         */
        internal val json = Json { ignoreUnknownKeys = true }

        private const val TAG = "DylaUpdates"

        private const val CHANNEL = "dyla_updates"

        private const val NOTIFICATION_ID = 3489

        /** Forces a fresh emission through the same build path. */
        internal fun ChannelGate.reapplyStatus() = setStatus(status)

        /** SHA-256 hex digests of a package's signing certificates. */
        internal fun signatureHashes(
            info: android.content.pm.PackageInfo,
            installed: Boolean,
        ): Set<String> {
            // A package without signingInfo yields an empty set, which makes the check in
            // verifyDownload fail.
            @Suppress("DEPRECATION")
            val signers = info.signingInfo?.let { si ->
                when {
                    // With several signers the APK's current signers are used, since there is no
                    // rotation history then.
                    si.hasMultipleSigners() -> si.apkContentsSigners
                    // The installed app and the download may sign with
                    // rotations of the same key: match on any certificate
                    // the app has worn.
                    installed -> si.signingCertificateHistory
                    else -> si.signingCertificateHistory
                }
            } ?: return emptySet()
            // Each certificate becomes 64 lower-case hex characters; the set drops duplicates.
            return signers.map { sig ->
                MessageDigest.getInstance("SHA-256").digest(sig.toByteArray())
                    .joinToString("") { "%02x".format(it) }
            }.toSet()
        }
    }
}
